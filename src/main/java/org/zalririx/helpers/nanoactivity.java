/*
 * Qt activity subclass that keeps its latest constructed instance in a static field for static
 * helpers, and reports permission-request outcomes to native code.
 */
package org.zalririx.helpers;

import android.content.pm.PackageManager;

public class nanoactivity extends org.qtproject.qt5.android.bindings.QtActivity
{
  public static native void permissionResult(int permission, int status);
  static nanoactivity m_instance = null;

  public nanoactivity() {
    m_instance = this;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

    // Only the first permission of the request decides the reported status
    if (grantResults.length > 0
      && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      // The request code is passed through unchanged, so native code can match the answer to the
      // request that asked; an empty result array reports 0.
      permissionResult(requestCode,1);
    } else {
      permissionResult(requestCode,0);
    }
  }

}
