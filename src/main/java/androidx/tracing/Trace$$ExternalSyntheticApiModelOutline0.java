package androidx.tracing;

import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;

import com.canhub.cropper.CropOverlayView;

import java.nio.file.FileSystemLoopException;
import java.util.List;
import java.util.Map;

/**
 * Each method touches a platform API added in a later Android release. Call only after checking
 * the running SDK level, or older devices fail with NoSuchMethodError or NoClassDefFoundError.
 */
public final class Trace$$ExternalSyntheticApiModelOutline0 {
    public static void m() {
    }

    public static AccessibilityNodeInfo.TouchDelegateInfo m(Map map) {
        return new AccessibilityNodeInfo.TouchDelegateInfo(map);
    }

    public static FileSystemLoopException m(String str) {
        return new FileSystemLoopException(str);
    }

    public static List m(CropOverlayView cropOverlayView) {
        return cropOverlayView.getSystemGestureExclusionRects();
    }

    /**
     * The list replaces any exclusion rects set earlier.
     */
    public static void m(CropOverlayView cropOverlayView, List list) {
        cropOverlayView.setSystemGestureExclusionRects(list);
    }

    public static void m(EditorInfo editorInfo, String[] contentMimeTypes) {
        editorInfo.contentMimeTypes = contentMimeTypes;
    }
}
