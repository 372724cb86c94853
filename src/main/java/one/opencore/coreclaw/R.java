package one.opencore.coreclaw;

public final class R {
    private R() {
    }

    public static final class color {
        public static int accent = 2131034137;
        public static int bg = 2131034146;
        public static int bg_elevated = 2131034147;
        public static int bg_surface = 2131034148;
        public static int border = 2131034149;
        public static int bubble_user = 2131034156;
        public static int code_bg = 2131034165;
        public static int error = 2131034208;
        public static int info = 2131034215;
        public static int success = 2131034886;
        public static int text = 2131034893;
        public static int text_secondary = 2131034894;
        public static int text_tertiary = 2131034895;
        public static int warning = 2131034898;

        private color() {
        }
    }

    public static final class drawable {
        public static int bg_bubble_user = 2131165305;
        public static int bg_circle_offline = 2131165306;
        public static int bg_circle_online = 2131165307;
        public static int bg_input_box = 2131165308;
        public static int bg_tool_card = 2131165309;
        public static int bg_topbar_fade = 2131165310;
        public static int ic_chevron_down = 2131165331;
        public static int ic_core_logo = 2131165334;

        private drawable() {
        }
    }

    public static final class id {
        public static int addServerFab = 2131230791;
        public static int assistantText = 2131230803;
        public static int cancelBtn = 2131230823;
        public static int codeInput = 2131230843;
        public static int codeLayout = 2131230844;
        public static int copyLinuxBtn = 2131230855;
        public static int copyWindowsBtn = 2131230856;
        public static int createBtn = 2131230860;
        public static int doneBtn = 2131230885;
        public static int emailInput = 2131230903;
        public static int emptyText = 2131230905;
        public static int linuxCmd = 2131230970;
        public static int loginBtn = 2131230973;
        public static int loginError = 2131230974;
        public static int loginProgress = 2131230975;
        public static int messageInput = 2131231005;
        public static int messageList = 2131231006;
        public static int modeSelector = 2131231009;
        public static int modelSelector = 2131231010;
        public static int moreBtn = 2131231017;
        public static int nameInput = 2131231043;
        public static int nameLayout = 2131231044;
        public static int passwordInput = 2131231089;
        public static int sendBtn = 2131231135;
        public static int serverList = 2131231136;
        public static int serverMeta = 2131231137;
        public static int serverName = 2131231138;
        public static int settingsBtn = 2131231139;
        public static int setupSection = 2131231140;
        public static int statusDot = 2131231174;
        public static int statusText = 2131231175;
        public static int swipeRefresh = 2131231181;
        public static int toolArg = 2131231217;
        public static int toolChevron = 2131231218;
        public static int toolContainer = 2131231219;
        public static int toolHeader = 2131231220;
        public static int toolName = 2131231221;
        public static int toolOutput = 2131231222;
        public static int toolbar = 2131231223;
        public static int userText = 2131231243;
        public static int windowsCmd = 2131231254;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_chat = 2131427356;
        public static int activity_fleet = 2131427357;
        public static int activity_login = 2131427358;
        public static int dialog_add_server = 2131427375;
        public static int item_message_assistant = 2131427378;
        public static int item_message_user = 2131427379;
        public static int item_server = 2131427380;
        public static int item_tool_card = 2131427381;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131689500;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_COReClaw = 2131755553;

        private style() {
        }
    }
}
