// Stand-in for the result callback of the XXPermissions runtime-permission library (its
// OnPermissionCallback), under the placeholder name the app's code gives it.
package permission.request.core;

import java.util.List;

public interface DensityUtils {
    void onGranted(List<String> permissions, boolean all);

    void onDenied(List<String> permissions, boolean never);
}
