/*
 * Static helpers, likely called from native code, that request permission groups, switch the
 * Bluetooth adapter, open a PDF through a chooser, set screen orientation on the shared
 * nanoactivity instance, and bond a Bluetooth device by MAC address. Bonding is split across
 * calls. bondDevice stores the device in mdevice and opens a GATT connection with the shared
 * callback. On STATE_CONNECTED the callback starts service discovery. When discovery succeeds, it
 * calls createBond on mdevice and logs the services and characteristics.
 */
package org.zalririx.helpers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

public class nanohelpers {

  public static void requestPermission(Activity activity)
  {
    Log.e("nanohelpers", "REQUESTING APP PERMISSIONS");
    // Code 1234 comes back as requestCode in nanoactivity.onRequestPermissionsResult and is
    // forwarded to native permissionResult; this call returns before the user answers.
    activity.requestPermissions(new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE }, 1234);
  }

  public static void requestPermission_2(Activity activity)
  {
    Log.e("nanohelpers", "REQUESTING APP PERMISSIONS 2");
    // The distinct code 1235 lets native code tell which group a result belongs to.
    activity.requestPermissions(new String[]{ Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.INTERNET }, 1235);
  }

  public static void requestPermission_3(Activity activity)
  {
    Log.e("nanohelpers", "REQUESTING APP PERMISSIONS 3");
    activity.requestPermissions(new String[]{ Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION }, 1236);
  }

  public static void activateBluetooth()
  {
    // getDefaultAdapter returns null on devices without Bluetooth, so every adapter helper checks
    // for it first.
    BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
    if(bluetooth != null && !bluetooth.isEnabled())
    {
      // enable() only starts switching the adapter on; the adapter may still be off when this
      // method returns.
      bluetooth.enable();
    }
  }

  public static void deactivateBluetooth()
  {
    BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
    if(bluetooth != null && bluetooth.isEnabled())
    {
      bluetooth.disable();
    }
  }

  public static void openPDF(Activity activity, String fileName)
  {
    Log.e("nanohelpers", "OPENING PDF [AND-N+]: " + fileName);

    File myFile = new File(fileName);
    myFile.setReadable(true);
    // The URI is a plain file URI built from the path exactly as given.
    Uri myUri = Uri.fromFile(myFile);
    Intent intentUrl = new Intent(Intent.ACTION_VIEW);
    intentUrl.setDataAndType(myUri, "application/pdf");
    // The read-grant flag is set on the chooser intent, not on the inner ACTION_VIEW intent.
    Intent intent = Intent.createChooser(intentUrl, "Open Report");
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    activity.startActivity(intent);
  }

  public static void sharePDF(Activity activity, String fileName)
  {
    // Sharing reuses the view flow: the same ACTION_VIEW chooser, with no send intent.
    openPDF(activity, fileName);
  }

  /**
   * Holds the device from the latest bondDevice call and is read later by onServicesDiscovered; it
   * stays null until bondDevice gets past its null checks.
   */
  private static BluetoothDevice mdevice = null;
  private static final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                        int newState) {
      Log.i("nanohelpers", "onConnectionStateChange status = " + status + " => " + newState);
      switch (newState) {
        case BluetoothProfile.STATE_CONNECTED:
          // Only STATE_CONNECTED triggers work here; every other state is just logged.
          gatt.discoverServices();
          break;
      }

    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
      if (status == BluetoothGatt.GATT_SUCCESS) {
        Log.i("onServicesDiscovered", "Discovered the device");
        try {
          // pair with the device through the reflective createBond call
          Method m = Class.forName("android.bluetooth.BluetoothDevice").getMethod("createBond");
          // createBond is invoked on mdevice rather than gatt.getDevice(), so it bonds whatever
          // device bondDevice stored last.
          Boolean result = (Boolean) m.invoke(mdevice);
          Log.i("nanohelpers", "bond call return value: " + result);
        } catch(Exception e) {
          Log.e("nanohelpers", "Exception bonding: " + e.getMessage());
        }

        // Services are logged whether or not the bond call threw.
        displayGattServices(gatt.getServices());
      } else {
        Log.w("onServicesDiscovered", "received: " + status);
      }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt,
                                        BluetoothGattCharacteristic characteristic) {
    }
  };

  @SuppressLint("NewApi")
  private static void displayGattServices(List<BluetoothGattService> gattServices) {
      // A null list logs nothing; a service with no characteristics logs just its own UUID.
      if (gattServices == null) return;
      for (BluetoothGattService gattService : gattServices) {
          Log.i("nanohelpers", "Found Service: " + gattService.getUuid().toString());
          List<BluetoothGattCharacteristic>gattCharacteristics = gattService.getCharacteristics();
          for (BluetoothGattCharacteristic characteristic : gattCharacteristics) {
            Log.i("nanohelpers", "Found Characteristic: " + characteristic.getUuid().toString());
          }

      }
  }

  public static void setScreenOrientation(int mode)
  {
    // This needs a nanoactivity to have been constructed, otherwise m_instance is null and the
    // call throws; mode is passed straight to setRequestedOrientation.
    nanoactivity.m_instance.setRequestedOrientation(mode);
  }

  public static void bondDevice(Activity activity, String mac)
  {
    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    if (mBluetoothAdapter == null) {
      Log.e("nanohelpers", "bondDevice() failed: mBluetoothAdapter null");
      return;
    }

    // A malformed MAC address makes getRemoteDevice throw IllegalArgumentException, which is not
    // caught here.
    BluetoothDevice mbdevice = mBluetoothAdapter.getRemoteDevice(mac);

    if (mbdevice == null) {
      Log.e("nanohelpers", "bondDevice() failed: device null");
      return;
    }

    // mdevice is set before connectGatt so the callback can use it once the connection reports
    // STATE_CONNECTED.
    mdevice = mbdevice;
    // With autoConnect false, a direct connection is requested instead of waiting for the device
    // to appear.
    BluetoothGatt mBluetoothGatt = mbdevice.connectGatt(activity, false, mGattCallback);
    mBluetoothGatt.disconnect();
    mBluetoothGatt.close();
  }

}
