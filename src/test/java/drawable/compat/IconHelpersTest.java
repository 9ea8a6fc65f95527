/*
 * One test builds resource, content-URI, adaptive-bitmap and adaptive-URI icons, some with the
 * platform factories and some with the helpers, then reads each back through the helpers. It
 * checks the type constants, the resource id and package, the URI, and that reading the wrong kind
 * of data throws IllegalStateException.
 */
package drawable.compat;

import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.net.Uri;

import com.thumbspire.weedfirmRP.R;

import net.zallerex.weedfirm.GameTestBase;

import org.junit.Test;

import static org.junit.Assert.*;

/** The drawable/compat Icon helpers answer as the Android Icon API does. */
public class IconHelpersTest extends GameTestBase
{
  @Test
  public void helpersReadAndMakeIcons()
  {
    Icon resource = Icon.createWithResource(app, R.drawable.ic_menu_muteon);
    assertEquals(Icon.TYPE_RESOURCE, IconTypeHelper.getType(resource));
    assertEquals(R.drawable.ic_menu_muteon, IconResIdHelper.getResId(resource));
    // createWithResource takes its package from the context it is given, so the helper must return
    // the app's own package name.
    assertEquals(app.getPackageName(), IconResPackageHelper.getResPackage(resource));

    Uri uri = Uri.parse("content://media/icon/7");
    assertEquals(uri, IconUriHelper.getUri(Icon.createWithContentUri(uri)));
    // getUri on a resource icon and getResId on a URI icon both fail with the same exception type.
    assertThrows(IllegalStateException.class, () -> IconUriHelper.getUri(resource));
    assertThrows(IllegalStateException.class, () -> IconResIdHelper.getResId(Icon.createWithContentUri(uri)));

    // A freshly made 108 by 108 ARGB bitmap is enough to build an adaptive icon.
    Icon adaptive = AdaptiveBitmapIconHelper.createAdaptiveIcon(Bitmap.createBitmap(108, 108, Bitmap.Config.ARGB_8888));
    assertEquals(Icon.TYPE_ADAPTIVE_BITMAP, IconTypeHelper.getType(adaptive));
    Icon adaptiveUri = AdaptiveUriIconHelper.createAdaptiveIconFromUri(uri);
    assertEquals(Icon.TYPE_URI_ADAPTIVE_BITMAP, IconTypeHelper.getType(adaptiveUri));
    // An adaptive icon built from a URI still answers getUri with that URI.
    assertEquals(uri, IconUriHelper.getUri(adaptiveUri));
  }
}
