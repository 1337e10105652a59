// Stand-in for the AWS Mobile SDK's remembered-device record, with the getters AppHelper reads.
// The stand-in pool remembers no devices: sign-in passes a null device.
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

import java.util.Date;

public interface CognitoDevice {

    String getDeviceKey();

    String getDeviceName();

    Date getCreateDate();
}
