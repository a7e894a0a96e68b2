/*
 * Stand-in for androidx.viewbinding (the Android build tools' library, not served by the registries here):
 * the one member that the image cropper's generated bindings implement.
 */
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
