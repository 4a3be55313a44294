package unnamed;

import cn.garretix.sightplus.unity.UnityReceiver;

/**
 * The app's commands to Unity under the names its screens call; UnityReceiver sends them.
 */
public class PreviewController extends UnityReceiver {
    public static void reset() {
        resetContent();
    }

    public static void submitCode(String code) {
        submitInvitationCode(code);
    }
}
