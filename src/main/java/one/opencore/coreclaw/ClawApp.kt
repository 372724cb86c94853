/*
 * Creates the shared Session once when the process starts, and other code can only read it.
 */
package one.opencore.coreclaw

import android.app.Application
import one.opencore.coreclaw.data.Session

/** Application singleton holding the shared [Session]. */
class ClawApp : Application() {
    /**
     * Reading this before onCreate runs throws, because a lateinit property has no default value.
     */
    lateinit var session: Session
        private set

    override fun onCreate() {
        super.onCreate()
        session = Session(this)
    }
}
