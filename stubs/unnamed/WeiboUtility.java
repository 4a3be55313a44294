// Stand-in for the old Weibo SDK's utility: a unique id for a shared object.
package unnamed;

import java.util.UUID;

public class WeiboUtility {
    public static String generateGuid() {
        return UUID.randomUUID().toString();
    }
}
