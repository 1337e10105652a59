/*
 * Holds the app's sign-in state in static fields: the Cognito user pool, the current session,
 * credentials, user details, the user and producer objects, and lists built for display. init must
 * run first. It builds the attribute list and maps, creates the pool, and resets the flags and
 * collections that later calls depend on whenever the pool or the helper instance was still
 * missing. setUserDetails rebuilds the displayed attribute rows through refreshWithSync, and
 * getItemCount and getItemForDisplay then read them. setThisDevice must be called before
 * setDevicesForDisplay for the current device to be left out of the trusted list.
 */
package io.produtor.passeioprodutor.helpers;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserAttributes;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.services.cognitoidentityprovider.model.AttributeType;

import io.produtor.passeioprodutor.models.ProducerMaker;
import io.produtor.passeioprodutor.models.Usuario;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppHelper {
    /**
     * Pool settings passed to the CognitoUserPool built in init.
     */
    private static final String clientId = "YOUR_CLIENT_ID";
    private static final String clientSecret = "YOUR_CLIENT_SECRET";
    private static final String userPoolId = "YOUR_USER_POOL_ID";

    /**
     * Attribute names in the order their rows are shown; setData refills this list on each init.
     */
    private static List<String> attributeDisplaySeq = null;

    /**
     * Keyed by on-screen label, giving the attribute name.
     */
    private static Map<String, String> signUpFieldsC2O = null;

    /**
     * Keyed by attribute name, giving the on-screen label; refreshWithSync takes its row labels
     * from here.
     */
    private static Map<String, String> signUpFieldsO2C = null;

    private static ProducerMaker producerMaker = null;

    private static String userId;

    private static CognitoUserPool userPool;

    private static CognitoCachingCredentialsProvider credentialsProvider;
    private static CognitoUserDetails userDetails;
    private static CognitoUserSession currSession;

    /**
     * Reset by refreshWithSync from the current user details; the setters can change them in
     * between.
     */
    private static boolean phoneVerified;
    private static boolean emailVerified;
    private static boolean phoneAvailable;
    private static boolean emailAvailable;

    /**
     * Names of the attributes currently shown as rows.
     */
    private static Set<String> currUserAttributes;
    private static List<ItemToDisplay> currDisplayedItems;
    /**
     * Equals the size of currDisplayedItems after refreshWithSync.
     */
    private static int itemCount;

    private static String user;
    private static Usuario usuario;

    private static List<CognitoDevice> deviceDetails;
    /**
     * Number of entries in deviceDetails and in trustedDevices.
     */
    private static int trustedDevicesCount;
    private static List<ItemToDisplay> trustedDevices;
    private static CognitoDevice newDevice;
    private static CognitoDevice thisDevice;
    /**
     * True when the last list given to setDevicesForDisplay held this device.
     */
    private static boolean thisDeviceTrustState;

    /**
     * Read only in init, as a marker that initialisation has happened.
     */
    private static AppHelper appHelper;

    private static List<AttributeType> attributesToDelete;
    private static CognitoUserAttributes attributesChanged;

    public static void init(Context context) {
        // setData runs on every call, so the list and maps are replaced each time; references
        // taken earlier from the getters keep pointing at the old objects.
        setData();
        // Once both exist, a later init returns here and keeps the current flags, attributes and
        // device lists.
        if (appHelper != null && userPool != null) {
            return;
        }
        if (appHelper == null) {
            appHelper = new AppHelper();
        }
        if (userPool == null) {
            // Create a user pool with default ClientConfiguration
            userPool = new CognitoUserPool(context, userPoolId, clientId, clientSecret, new ClientConfiguration());
        }
        phoneVerified = false;
        phoneAvailable = false;
        emailVerified = false;
        emailAvailable = false;
        // These collections must exist before setUserDetails or the attribute methods run, since
        // those methods call methods on them.
        currUserAttributes = new HashSet<String>();
        currDisplayedItems = new ArrayList<ItemToDisplay>();
        trustedDevices = new ArrayList<ItemToDisplay>();
        newDevice = null;
        thisDevice = null;
        thisDeviceTrustState = false;

    }

    public static Usuario getUsuario() {
        return usuario;
    }

    public static void setUsuario(Usuario usuario) {
        AppHelper.usuario = usuario;
    }

    public static CognitoUserPool getPool() {
        return userPool;
    }

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String userId) {
        AppHelper.userId = userId;
    }

    public static Map<String, String> getSignUpFieldsC2O(){
        return signUpFieldsC2O;
    }

    public static Map<String, String> getSignUpFieldsO2C(){
        return signUpFieldsO2C;
    }

    public static List<String>  getAttributeDisplaySeq(){
        return attributeDisplaySeq;
    }

    public static void setCurrSession(CognitoUserSession session){
        currSession = session;
    }

    public static CognitoCachingCredentialsProvider getCredentialsProvider() {
        return credentialsProvider;
    }

    public static void setCredentialsProvider(CognitoCachingCredentialsProvider provider) {
        credentialsProvider = provider;
    }

    public static void newDevice(CognitoDevice device){
        newDevice = device;
    }

    public static CognitoUserSession getCurrSession(){
        return currSession;
    }

    public static void setUserDetails(CognitoUserDetails details){

        userDetails = details;
        // The details must not be null; the rows and flags are rebuilt from them at once.
        refreshWithSync();
    }

    public static CognitoUserDetails getUserDetails(){
        return userDetails;
    }

    public static String getCurrUser(){
        return AppHelper.getUser();
    }

    public static void setUser(String newUser){
        user = newUser;
    }

    public static boolean isPhoneVerified(){
        return phoneVerified;
    }

    public static boolean isEmailVerified(){
        return emailVerified;
    }

    public static boolean isPhoneAvailable(){
        return phoneAvailable;
    }

    public static boolean isEmailAvailable(){
        return emailAvailable;
    }

    public static void setPhoneVerified(boolean pv){
        phoneVerified = pv;
    }

    public static void setEmailVerified(boolean ev){
        emailVerified = ev;
    }

    public static void setPhoneAvailable(boolean pa){
        phoneAvailable = pa;
    }

    public static void setEmailAvailable(boolean ea){
        emailAvailable = ea;
    }

    public static void clearCurrUserAttributes(){
        currUserAttributes.clear();
    }

    public static void addCurrUserattribute(String attr){
        currUserAttributes.add(attr);
    }

    public static List<String> getNewAvailableOptions(){
        // Keeps the order of attributeDisplaySeq. Example: a user whose name and email are shown
        // gets custom:cpf and custom:birthDate.
        List <String> available = new ArrayList<String>();
        for (String attr : attributeDisplaySeq){
            if(!currUserAttributes.contains(attr)){
                available.add(attr);
            }
        }
        return available;
    }

    public static String formatException(Exception exception) {
        String formattedString = "Internal Error";
        Log.e("App Error", exception.toString());

        // The full exception is logged; only the message text before the first "(" is returned, or
        // "Internal Error" when there is no message.
        String temp = exception.getMessage();

        if(temp != null && temp.length() > 0) {
            // Example: "Bad input (Service: X)" gives "Bad input " with its trailing space; a
            // message starting with "(" gives an empty string.
            formattedString = temp.split("\\(")[0];
            if(temp != null && temp.length() > 0) {
                return formattedString;
            }
        }

        return formattedString;
    }

    public static int getItemCount(){
        return itemCount;
    }

    /**
     * The position must be below getItemCount, or the list throws.
     */
    public static ItemToDisplay getItemForDisplay(int position){
        return currDisplayedItems.get(position);
    }

    public static void setDevicesForDisplay(List<CognitoDevice> details){
        // Each call starts afresh, so only the last list given counts.
        trustedDevicesCount = 0;
        thisDeviceTrustState = false;
        deviceDetails = new ArrayList<CognitoDevice>();

        trustedDevices = new ArrayList<ItemToDisplay>();
        for(CognitoDevice device : details){

            // The current device is only noted in the trust flag and never added as a row.
            // Example: three devices, one of them this device, give a count of 2 and a true flag.
            if(thisDevice != null && thisDevice.getDeviceKey().equals(device.getDeviceKey())){
                thisDeviceTrustState = true;
                continue;
            }
            // Each row carries the device name and the text of its creation date, and is marked
            // with the "checked" drawable.
            ItemToDisplay trustedDevice = new ItemToDisplay("", device.getDeviceName(),
                    device.getCreateDate().toString(), Color.BLACK, Color.DKGRAY, Color.parseColor("#329AD6"),
                    0, null);
            trustedDevice.setDataDrawable("checked");
            trustedDevices.add(trustedDevice);
            deviceDetails.add(device);
            trustedDevicesCount++;
        }
    }

    /**
     * deviceDetails holds the displayed devices in trustedDevices' order, so the position is the
     * displayed row. Positions from trustedDevicesCount on return null.
     */
    public static CognitoDevice getDeviceDetail (int position){
        // A negative position passes this check and makes the list throw.
        if (position < trustedDevicesCount)
            return deviceDetails.get(position);
        return null;
    }

    public static CognitoDevice getNewDevice(){
        return newDevice;
    }

    public static CognitoDevice getThisDevice() {
        return thisDevice;
    }

    public static void setThisDevice(CognitoDevice device){
        thisDevice = device;
    }

    public static boolean getThisDeviceTrustState(){
        return thisDeviceTrustState;
    }


    /**
     * The display order is name, email, CPF, birth date, and refreshWithSync shows attributes in
     * this order. C2O maps each label to its attribute, and O2C each attribute back to its label.
     */
    private static void setData(){
        attributeDisplaySeq = new ArrayList<String>();
        attributeDisplaySeq.add("name");
        attributeDisplaySeq.add("email");
        attributeDisplaySeq.add("custom:cpf");
        attributeDisplaySeq.add("custom:birthDate");

        signUpFieldsC2O = new HashMap<String, String>();
        signUpFieldsC2O.put("Nome", "name");
        // email_verified is in both maps but not in attributeDisplaySeq, so it never becomes a
        // row.
        signUpFieldsC2O.put("Email verified", "email_verified");
        signUpFieldsC2O.put("Email", "email");
        signUpFieldsC2O.put("CPF", "custom:cpf");
        signUpFieldsC2O.put("Data de nascimento", "custom:birthDate");

        signUpFieldsO2C = new HashMap<String, String>();
        signUpFieldsO2C.put("name", "Nome");
        signUpFieldsO2C.put("email_verified", "Email verified");
        signUpFieldsO2C.put("email", "Email");
        signUpFieldsO2C.put("custom:cpf", "CPF");
        signUpFieldsO2C.put("custom:birthDate", "Data de nascimento");
    }

    private static void refreshWithSync(){
        // Each attribute name and its value are stored at the same index in these two lists.
        List<String> attributes = new ArrayList<String>();
        List<String> details = new ArrayList<String>();

        // All flags and lists are reset first, so attributes missing from the new details leave
        // nothing behind.
        emailVerified = false;
        phoneVerified = false;
        emailAvailable = false;
        phoneAvailable = false;
        currDisplayedItems = new ArrayList<ItemToDisplay>();
        currUserAttributes.clear();
        itemCount = 0;

        for (Map.Entry<String,String> entry : userDetails.getAttributes().getAttributes().entrySet()){
            //Add all attribute details
            attributes.add(entry.getKey());
            details.add(entry.getValue());

            //Verify phone and email
            if(entry.getKey().contains("email_verified")){
                // Both tests match substrings: any key containing email_verified counts, and any
                // value containing "true" marks the email as verified.
                emailVerified = entry.getValue().contains("true");
            }else if (entry.getKey().contains("phone_number_verified")){
                phoneVerified = entry.getValue().contains("true");
            }

            //Determine if phone and email are available
            if(entry.getKey().equals("email")){
                // This is an exact key match, so only the email attribute itself marks email as
                // available.
                emailAvailable = true;
            }else if (entry.getKey().equals("phone_number")) {
                phoneAvailable = true;
            }
        }

        // The set is used for the membership test; the value is still found by its index in
        // attributes.
        Set<String> userAttributes = new HashSet<String>(attributes);

        for (String attribute : attributeDisplaySeq){

            if (userAttributes.contains(attribute)){
                // The label comes from signUpFieldsO2C and the value from details at the
                // attribute's index.
                ItemToDisplay currDisplay = new ItemToDisplay(signUpFieldsO2C.get(attribute),
                        details.get(attributes.indexOf(attribute)), "" ,
                        Color.BLACK, Color.DKGRAY, Color.parseColor("#37A51C"), 0, null);

                // Of the shown attributes, only email contains "email", so only that row gets the
                // check mark and a verified or not-verified message. Example: email_verified
                // "true" gives the checked drawable and "Email verified".
                if(attribute.contains("email")){
                    if (emailVerified){
                        currDisplay.setDataDrawable("checked");
                        currDisplay.setMessageText("Email verified");
                    } else {
                        currDisplay.setDataDrawable("not_checked");
                        currDisplay.setMessageText("Email not verified");
                        currDisplay.setMessageColor(Color.parseColor("#E94700"));
                    }
                }
                if(attribute.contains("phone_number")){
                    if (phoneVerified){
                        currDisplay.setDataDrawable("checked");
                        currDisplay.setMessageText("Phone number verified");
                    } else {
                        currDisplay.setDataDrawable("not_checked");
                        currDisplay.setMessageText("Phone number not verified");
                        currDisplay.setMessageColor(Color.parseColor("#E94700"));
                    }
                }

                currDisplayedItems.add(currDisplay);
                // currUserAttributes ends up listing exactly the shown rows, which
                // getNewAvailableOptions relies on.
                currUserAttributes.add(attribute);
                itemCount++;
            }
        }

    }

    private static void deleteAttribute(String attribute){

    }


    private static void modifyAttribute(String attribute, String value){

    }

    public static String getUser() {
        return user;
    }

    public static ProducerMaker getProducerMaker() {
        return producerMaker;
    }

    public static void setProducerMaker(ProducerMaker producerMaker) {
        AppHelper.producerMaker = producerMaker;
    }
}
