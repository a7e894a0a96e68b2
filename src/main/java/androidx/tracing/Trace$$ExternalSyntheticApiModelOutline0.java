/*
 * Static one-line wrappers that share no state and need no call order, each forwarding to a single
 * platform constructor, field or view method.
 */
package androidx.tracing;

import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;

import com.canhub.cropper.CropOverlayView;

import java.nio.file.FileSystemLoopException;
import java.util.List;
import java.util.Map;

public final class Trace$$ExternalSyntheticApiModelOutline0 {
    /**
     * Does nothing when called.
     */
    public static void m() {
    }

    public static AccessibilityNodeInfo.TouchDelegateInfo newTouchDelegateInfo(Map map) {
        return new AccessibilityNodeInfo.TouchDelegateInfo(map);
    }

    public static FileSystemLoopException newFileSystemLoopException(String file) {
        return new FileSystemLoopException(file);
    }

    /**
     * Returns the list exactly as the crop overlay view reports it.
     */
    public static List getSystemGestureExclusionRects(CropOverlayView cropOverlayView) {
        return cropOverlayView.getSystemGestureExclusionRects();
    }

    /**
     * Hands the list straight to the view without checking it.
     */
    public static void setSystemGestureExclusionRects(CropOverlayView cropOverlayView, List rects) {
        cropOverlayView.setSystemGestureExclusionRects(rects);
    }

    public static void setContentMimeTypes(EditorInfo editorInfo, String[] contentMimeTypes) {
        // Stores the array reference itself, so later changes to that array show through the
        // editor field.
        editorInfo.contentMimeTypes = contentMimeTypes;
    }
}
