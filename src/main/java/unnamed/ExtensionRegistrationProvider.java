/*
 * Supplies the registration data for a smartwatch control extension. It declares control support
 * at control API version 2 and accepts only a display size exactly equal to the host's control
 * width and height. It also builds the ContentValues holding the app name, resource icon URIs,
 * configuration activity and text, extension key and package name.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;

import com.lanrino.androidscriptfree.R;
import com.lanrino.ioioscript.SampleExtensionService;

public final class ExtensionRegistrationProvider extends RegistrationInfo {

    private Context context;

    public ExtensionRegistrationProvider(Context context) {
        this.context = context;
    }


    @Override
    public final boolean supportsControl() {
        return true;
    }

    @Override
    public final boolean isDisplaySizeSupported(int width, int height) {
        // Both sizes must match exactly and in order. For example, a host of 220x176 accepts (220,
        // 176) but rejects (176, 220).
        int hostWidth = SmartWatchService.getControlWidth(context);
        int hostHeight = SmartWatchService.getControlHeight(context);
        return width == hostWidth && height == hostHeight;
    }

    @Override
    public final int getControlApiVersion() {
        return 2;
    }

    @Override
    public final ContentValues getRegistrationValues() {
        ContentValues values = new ContentValues();
        // Icons are passed as resource URI strings built from this context, so they resolve
        // against this package's resources.
        String iconHostApp = AppUtils.getResourceUri(context, R.drawable.icon);
        String iconExtension = AppUtils.getResourceUri(context, R.drawable.icon_extension);
        String icon48Extension = AppUtils.getResourceUri(context, R.drawable.icon_extension48);
        String iconSmall = AppUtils.getResourceUri(context, R.drawable.icn_18x18_black_white_sample_control);

        // The configuration activity is named by a fully qualified class string, so renaming that
        // class must be mirrored here.
        values.put("configurationActivity", "com.lanrino.ioioscript.SwActivity");
        values.put("configurationText", context.getString(R.string.configuration_text));
        values.put("name", AppUtils.getAppName(context));
        values.put("extension_key", SampleExtensionService.extensionKey);
        values.put("iconLargeUri", iconHostApp);
        values.put("extensionIconUri", iconExtension);
        values.put("extension48PxIconUri", icon48Extension);
        values.put("extensionIconUriBlackWhite", iconSmall);
        values.put("notificationApiVersion", 0);
        values.put("packageName", context.getPackageName());

        return values;
    }

}
