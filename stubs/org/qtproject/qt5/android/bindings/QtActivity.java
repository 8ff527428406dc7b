// Stand-in for Qt for Android's QtActivity, which no registry serves: a plain Activity that, as
// Qt's loader does when the activity is created, loads the app's native library (stubs/labcom.c).
package org.qtproject.qt5.android.bindings;

import android.app.Activity;
import android.os.Bundle;

public class QtActivity extends Activity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    System.loadLibrary("labcom");
  }
}
