package unnamed;

import cn.garretix.sightplus.unity.UnityReceiver;

/**
 * The app's commands to Unity as its screens call them; UnityReceiver sends them.
 */
public class PreviewController extends UnityReceiver {
}
