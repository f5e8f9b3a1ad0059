package com.ixtania.vme.gui.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Helper class that tries to get the IMEI, IMSI, phone number, operator name,
 * SIM state, network country iso and phone type of each SIM slot, using
 * reflection over the vendor specific telephony methods.
 * <p/>
 * It will not work for every device.
 */
public final class TelephonyInfo
{

    /**
     * Singleton instance
     */
    private static TelephonyInfo instance;

    /**
     * The TelephonyManager instance we use
     */
    private TelephonyManager telephonyManager;
    private Context appContext;
    /**
     * These are the slot ids passed to the per-slot methods. storeSlotInfo and
     * invokeSimCardIdMethod compare slot arguments against them, so the two must stay distinct.
     */
    public int slotZero = 0;
    public int slotOne = 1;
    private final int defaultSlotZero = 1;
    private final int defaultSlotOne = 5;

    /**
     * Build.MANUFACTURER.equals compares against these as strings, exactly and case-sensitively.
     */
    public final Object htcManufacturer = "HTC";
    public final Object micromaxManufacturer = "Micromax";
    /**
     * Preference keys under which the first method name that returned a value is stored. On later
     * runs only that method is tried.
     */
    private final String keyNetworkCountry = "NETWORK_COUNTRY_ISO_CODE";
    private final String keyPhoneType = "PHONE_TYPE";
    private final String keySimState = "SIM_STATE";
    private final String keyImsi = "IMSI";
    private final String keyImei = "IMEI";
    private final String keyOperator = "OPERATOR";
    private final String keyContactNumber = "CONTACT_NUMBER";

    //maximum amount of retries for the operator and the imsi detection
    private final int maxOperatorRetries = 10;
    /**
     * detectImsi reschedules itself every 1 s at most this many times, which is about two minutes.
     */
    private final int maxImsiRetries = 120;

    /**
     * Name of the multi-SIM system service. It is also stored under the "phone" key so the next
     * construction uses it from the start.
     */
    private final String msimServiceName = "phone_msim";

    /**
     * simcard imei code
     */
    private String imeiSlotZero = "";
    private String imeiSlotOne = "";

    /**
     * simcard imsi code
     */
    private String imsiSlotZero = "";
    private String imsiSlotOne = "";

    /**
     * simcard operator name
     */
    private String operatorSlotZero = "";
    private String operatorSlotOne = "";

    /**
     * PhoneNumber
     */
    private String phoneNumberSlotZero = "";
    private String phoneNumberSlotOne = "";

    /**
     * Sim State
     */
    private String simStateSlotZero = "";
    private String simStateSlotOne = "";

    /**
     * Network Country Iso Code
     */
    private String countryIsoSlotZero = "";
    private String countryIsoSlotOne = "";

    /**
     * Phone Type
     */
    private String phoneTypeSlotZero = "";
    private String phoneTypeSlotOne = "";

    /**
     * The methods to try to get imei of method names
     */
    String[] imeiMethodNames = new String[]{
            "getDeviceIdGemini",
            "getDeviceId",
            "getDeviceIdExt"
    };

    /**
     * The methods to try to get imsi of method names
     */
    String[] imsiMethodNames = new String[]{
            "getSubscriberId",
            "getSubscriberIdExt",
            "getSubscriberIdGemini",
            "getSimCardId",
            "getSimSerialNumber",
            "getDefault"
    };

    /**
     * The methods to try to get operator of method names
     */
    String[] operatorMethodNames = new String[]{
            "getNetworkOperatorName",
            "getSimOperatorName",
            "getNetworkOperator",
            "getSimOperatorNameGemini",
            "getNetworkOperatorNameExt",
            "getNetworkOperatorNameGemini",
            "getSimOperatorGemini"
    };

    /**
     * The methods to try to get phone number of method names
     */
    String[] phoneNumberMethodNames = new String[]{
            "getLine1Number",
            "getLine1NumberGemini",
            "getMsisdn"
    };

    /**
     * The methods to try to get sim state of method names
     */
    String[] simStateMethodNames = new String[]{
            "getSimStateGemini",
            "getSimState"
    };

    /**
     * The methods to try to get network country iso of method names
     */
    private String[] countryIsoMethodNames = new String[]{
            "getNetworkCountryIso",
            "getNetworkCountryIsoGemini",
            "getNetworkCountryIsoExt"
    };

    /**
     * The methods to try to get phone type  of method names
     */
    private String[] phoneTypeMethodNames = new String[]{
            "getPhoneType",
            "getCurrentPhoneType",
            "getPhoneTypeGemini",
            "getPhoneTypeExt"
    };

    /**
     * amount of operator attempts
     */
    private int operatorRetries = 0;

    /**
     * amount of imsi attempts
     */
    private int imsiRetries = 0;

    /**
     * wait operator attempts
     */
    private int waitRetries = 0;

    /**
     * the telephony class used for the reflective calls
     */
    private Class<?> telephonyClass;

    /**
     * true if the msim service is used for the reflective calls
     */
    private boolean usingMsimService = false;

    public final String defaultOperatorName = "Vodafone IN";

    /**
     * Constructs a new instance, and initialise the TelephonyManager.
     */
    private TelephonyInfo(Context appContext)
    {
        this.appContext = appContext;
        // On this manufacturer the per-slot methods are called with slot ids 1 and 5 instead of 0
        // and 1.
        if (Build.MANUFACTURER.equals(htcManufacturer))
        {
            slotZero = defaultSlotZero;
            slotOne = defaultSlotOne;
        }
        // A service name stored by an earlier run replaces "phone". An empty preference means none
        // was stored.
        String preferedService = loadPreference("phone");
        telephonyManager = (TelephonyManager) this.appContext.getSystemService(((preferedService.equals("")) ? "phone" : preferedService));

        try
        {
            // Reflection targets the runtime class of the manager, so vendor subclasses expose
            // their extra per-slot methods.
            telephonyClass = Class.forName(telephonyManager.getClass().getName());
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }

        // The first pass uses the plain manager. The multi-SIM pass below runs detectAll again and
        // overwrites the fields.
        detectAll();

        //if there is an msim service available lets use it as the telephony manager
        if (this.appContext.getSystemService(msimServiceName) != null)
        {
            // A multi-SIM service that is not a TelephonyManager cannot be cast. The reflective
            // calls are then invoked on the service object, fetched again on each call.
            if (!(this.appContext.getSystemService(msimServiceName) instanceof TelephonyManager))
            {
                usingMsimService = true;
            }
            else
            {
                telephonyManager = (TelephonyManager) this.appContext.getSystemService(msimServiceName);
            }

            //prepare for reflection and call
            //reset the imsi so we can do this again with the msimService
            savePreference(keyImsi, "");
            try
            {
                // If this class is absent, telephonyClass keeps the class used in the first pass.
                telephonyClass = Class.forName("android.telephony.MSimTelephonyManager");
            }
            catch (ClassNotFoundException e)
            {
                e.printStackTrace();
            }
            detectAll();

            // The service name is persisted only when it is a TelephonyManager and two distinct
            // IMEIs or IMSIs were found. The next construction then fetches it directly.
            if (isDualSim() && !usingMsimService)
            {
                savePreference("phone", msimServiceName);
            }
        }
    }

    /**
     * Gets the singleton instance of this class
     *
     * @param appContext the application context
     * @return the instance
     */
    public static synchronized TelephonyInfo getInstance(Context appContext)
    {
        // A null context returns null instead of throwing. The application context of the first non-null
        // call is kept for all later calls.
        if (appContext == null)
        {
            return null;
        }
        if (instance == null)
        {
            // Construction runs full detection synchronously under the class lock, including the
            // 50 ms sleeps in retryOperatorName.
            instance = new TelephonyInfo(appContext.getApplicationContext());
        }
        return instance;
    }

    /**
     * Calls methodName(int) with the slot id, with no SimCardID fallback. A null result gives "".
     * Any failure becomes a TelephonyException.
     */
    private String invokeSlotString(Context context, String methodName, int slot) throws TelephonyException
    {
        String returnValue = "";

        try
        {
            Class<?>[] slotArgs = {int.class};
            Method methodImei = telephonyClass.getMethod(methodName, slotArgs);
            Object[] args = new Object[1];
            args[0] = slot;
            if (methodImei != null)
            {
                Object result;
                if (!usingMsimService)
                {
                    result = methodImei.invoke(telephonyManager, args);
                }
                else
                {
                    // The service is fetched on each call because it is not held when it is not a
                    // TelephonyManager.
                    result = methodImei.invoke(context.getSystemService(msimServiceName), args);
                }

                if (result != null)
                {
                    returnValue = result.toString();
                }

            }
        }
        catch (Exception e)
        {
            throw new TelephonyException(this, methodName);
        }

        return returnValue;
    }

    /**
     * A slot matching neither slotZero nor slotOne stores nothing. Copied values may be null.
     * "SIM" is the placeholder operator name.
     */
    private void storeSlotInfo(TelephonyManager tm, int slot)
    {
        if (slot == slotZero)
        {
            imeiSlotZero = tm.getDeviceId();
            imsiSlotZero = tm.getSubscriberId();
            phoneNumberSlotZero = tm.getLine1Number();
            operatorSlotZero = tm.getNetworkOperatorName();

            if (isNullOrEmpty(operatorSlotZero))
            {
                operatorSlotZero = "SIM";
            }
        }
        else if (slot == slotOne)
        {
            imeiSlotOne = tm.getDeviceId();
            imsiSlotOne = tm.getSubscriberId();
            phoneNumberSlotOne = tm.getLine1Number();
            operatorSlotOne = tm.getNetworkOperatorName();

            if (isNullOrEmpty(operatorSlotOne))
            {
                operatorSlotOne = "SIM";
            }
        }
    }

    private void savePreference(String key, String value)
    {
        try
        {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, value);
            editor.commit();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Invokes the given method for a slot. If there is no int overload
     * the SimCardID constants are used as the slot id.
     */
    private String invokeSimCardIdMethod(Context context, String methodName, int simId) throws TelephonyException
    {
        // Any failure, including a missing method, a failed cast or a missing SimCardID constant,
        // is rethrown as TelephonyException with the method name.
        try
        {
            String returnResult = "";
            Class<?>[] simIdArgs = {int.class};

            Method method;
            Class<?> simCardIDClass = null;
            try
            {
                method = telephonyClass.getMethod(methodName, simIdArgs);
            }
            catch (Exception e)
            {
                // When the int overload exists, simCardIDClass stays null here. A failed numeric
                // call then ends in TelephonyException.
                simCardIDClass = Class.forName("com.android.internal.telephony.RILConstants$SimCardID");
                simIdArgs[0] = simCardIDClass;
                method = telephonyClass.getMethod(methodName, simIdArgs);
            }

            Object[] args = new Object[1];

            Object result = null;

            //try numeric id
            try
            {
                args[0] = simId;
                if (!usingMsimService)
                {
                    result = method.invoke(telephonyManager, args);
                }
                else
                {
                    result = method.invoke(context.getSystemService(msimServiceName), args);
                }

            }
            catch (Exception e)
            {
                // Any slot id other than slotOne maps to the ID_ZERO constant.
                String simIdStr = (simId == slotOne) ? "ID_ONE" : "ID_ZERO";
                Field simIdField = simCardIDClass.getDeclaredField(simIdStr);
                simIdField.setAccessible(true);
                // The constant is static, so the object passed to get is ignored.
                args[0] = simIdField.get(simCardIDClass);
                if (!usingMsimService)
                {
                    result = method.invoke(telephonyManager, args);
                }
                else
                {
                    result = method.invoke(context.getSystemService(msimServiceName), args);
                }
            }

            if (result != null && result instanceof String)
            {
                returnResult = ((String) result).toString();
            }
            else if (result != null && (result.getClass() == int.class || result.getClass() == Integer.class))
            {
                returnResult = "" + result;
            }
            else if (result != null)
            {
                // A returned manager is copied into the matching slot's fields, and its subscriber
                // id becomes the result.
                TelephonyManager tm = (TelephonyManager) result;
                if (tm != null)
                {
                    storeSlotInfo(tm, simId);
                    returnResult = tm.getSubscriberId();
                }
            }

            return returnResult;
        }
        catch (Exception e)
        {
            throw new TelephonyException(this, methodName);
        }
    }

    /**
     * Loads the value for a given key
     *
     * @param key the key to retrieve
     * @return the value, blank default.
     */
    private String loadPreference(String key)
    {
        String returnVal = (isNullOrEmpty(key)) ? "" : readPreference(key);
        return (returnVal == null) ? "" : returnVal;
    }

    private String readPreference(String key)
    {
        String string = "";
        try
        {
            string = PreferenceManager.getDefaultSharedPreferences(appContext).getString(key, "");
        }
        catch (Exception e)
        {
        }

        return string;
    }

    private void detectCountryIso()
    {
        String preferenceKey = loadPreference(keyNetworkCountry);

        //if a working method was stored, only try that one
        if (!isNullOrEmpty(preferenceKey))
        {
            // The array is replaced for the life of the instance, so later calls try only the
            // stored name. If that name fails, the default manager's value is used.
            countryIsoMethodNames = new String[]{preferenceKey};
        }

        //loop through basic methods and try to find a country iso
        for (int i = 0; i < countryIsoMethodNames.length; i++)
        {
            try
            {
                String countryIsoMethodName = countryIsoMethodNames[i];
                String resultSlotZero = invokeSimCardIdMethod(appContext, countryIsoMethodName, slotZero);

                if (!isNullOrEmpty(resultSlotZero))
                {
                    countryIsoSlotZero = resultSlotZero;
                }

                // If slot one throws after slot zero succeeded, the slot zero value stays but the
                // name is not stored and the next method is tried.
                String resultSlotOne = invokeSimCardIdMethod(appContext, countryIsoMethodName, slotOne);

                if (!isNullOrEmpty(resultSlotOne))
                {
                    countryIsoSlotOne = resultSlotOne;
                }

                if (!isNullOrEmpty(countryIsoSlotZero) || !isNullOrEmpty(countryIsoSlotOne))
                {
                    savePreference(keyNetworkCountry, countryIsoMethodName);
                    break;
                }

            }
            catch (TelephonyException e)
            {
                //ignore
            }
        }

        if (isNullOrEmpty(countryIsoSlotZero) && isNullOrEmpty(countryIsoSlotOne))
        {
            // Concatenating with "" turns a null return into the text "null".
            countryIsoSlotZero = telephonyManager.getNetworkCountryIso() + "";
        }
    }

    private void detectPhoneType()
    {
        String preferenceKey = loadPreference(keyPhoneType);
        //if a working method was stored, only try that one
        if (!isNullOrEmpty(preferenceKey))
        {
            phoneTypeMethodNames = new String[]{preferenceKey};
        }

        //loop through basic methods and try to find an phone type
        for (int i = 0; i < phoneTypeMethodNames.length; i++)
        {
            try
            {
                String phoneTypeMethodName = phoneTypeMethodNames[i];
                String resultSlotZero = invokeSimCardIdMethod(appContext, phoneTypeMethodName, slotZero);
                if (!isNullOrEmpty(resultSlotZero))
                {
                    phoneTypeSlotZero = resultSlotZero;
                }

                String resultSlotOne = invokeSimCardIdMethod(appContext, phoneTypeMethodName, slotOne);
                if (!isNullOrEmpty(resultSlotOne))
                {
                    phoneTypeSlotOne = resultSlotOne;
                }

                if (!isNullOrEmpty(phoneTypeSlotZero) || !isNullOrEmpty(phoneTypeSlotOne))
                {
                    savePreference(keyPhoneType, phoneTypeMethodName);
                    break;
                }
            }
            catch (TelephonyException e)
            {
                //ignore;
            }
        }

        if (isNullOrEmpty(phoneTypeSlotZero) && isNullOrEmpty(phoneTypeSlotOne))
        {
            // The int phone type becomes its decimal text, for example "1".
            phoneTypeSlotZero = telephonyManager.getPhoneType() + "";
        }
    }

    /**
     * Resets the imei, imsi, operator, phone number and sim state fields
     */
    private void resetFields()
    {
        imeiSlotZero = "";
        imeiSlotOne = "";
        imsiSlotZero = "";
        imsiSlotOne = "";
        operatorSlotZero = "";
        operatorSlotOne = "";
        phoneNumberSlotZero = "";
        phoneNumberSlotOne = "";
        simStateSlotZero = "";
        simStateSlotOne = "";
    }


    /**
     * Try to get the imei code
     */
    private void detectImei()
    {
        String preferenceKey = loadPreference(keyImei);
        //if a working method was stored, only try that one
        if (!isNullOrEmpty(preferenceKey))
        {
            imeiMethodNames = new String[]{preferenceKey};
        }

        //loop through basic methods and try to find an imei
        for (int i = 0; i < imeiMethodNames.length; i++)
        {
            try
            {
                String imeiMethodName = imeiMethodNames[i];
                // Both slots are assigned directly, so an empty result clears an earlier value
                // before the next method is tried.
                imeiSlotZero = invokeSlotString(appContext, imeiMethodName, slotZero);
                imeiSlotOne = invokeSlotString(appContext, imeiMethodName, slotOne);

                if (!isNullOrEmpty(imeiSlotZero) || !isNullOrEmpty(imeiSlotOne))
                {
                    savePreference(keyImei, imeiMethodName);
                    break;
                }
            }
            catch (TelephonyException e)
            {
                //ignore
            }
        }

        if (isNullOrEmpty(imeiSlotZero) && isNullOrEmpty(imeiSlotOne))
        {
            // May be null.
            imeiSlotZero = telephonyManager.getDeviceId();
        }
    }

    /**
     * Falls back to the default operator names, and finally to the card type.
     */
    private void retryOperatorName()
    {
        // Sleeps 50 ms on the calling thread, at most 30 times per instance, so 1.5 s in total.
        if (waitRetries < 30)
        {
            waitRetries++;
            try
            {
                Thread.sleep(50);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }

        if (!shouldRetryOperator())
        {
            // Values from the default manager fill slot zero only while neither slot has a real
            // operator name yet.
            if (hasNoOperatorName(operatorSlotZero) && hasNoOperatorName(operatorSlotOne))
            {
                operatorSlotZero = telephonyManager.getSimOperatorName();
            }

            if (!shouldRetryOperator())
            {
                if (hasNoOperatorName(operatorSlotZero) && hasNoOperatorName(operatorSlotOne))
                {
                    operatorSlotZero = telephonyManager.getNetworkOperatorName();
                }

                // The card-type placeholders are applied only after maxOperatorRetries rescheduled
                // attempts.
                if (!shouldRetryOperator() && operatorRetries >= maxOperatorRetries)
                {
                    if (isNullOrEmpty(operatorSlotZero))
                    {
                        detectCardType();
                    }
                }
            }
        }
    }

    /**
     * Determines card type from the phone type
     */
    private void detectCardType()
    {
        // Uses the first phone type method name, which is the stored one once detectPhoneType has
        // run. A failed call or non-numeric text keeps PHONE_TYPE_GSM, giving "SIM".
        int slotZerotelephonyType = TelephonyManager.PHONE_TYPE_GSM;

        try
        {
            String slotZeroType = invokeSimCardIdMethod(appContext, phoneTypeMethodNames[0], slotZero);
            slotZerotelephonyType = Integer.parseInt(slotZeroType);
        }
        catch (NumberFormatException | TelephonyException e)
        {
            // ignore
        }

        if (slotZerotelephonyType == TelephonyManager.PHONE_TYPE_CDMA)
        {
            operatorSlotZero = "RUIM";
        }
        else
        {
            operatorSlotZero = "SIM";
        }

        //keeps the slot zero type if the slot one type can't be read
        int slotOneTelephonyType = slotZerotelephonyType;

        try
        {
            String slotOneType = invokeSimCardIdMethod(appContext, phoneTypeMethodNames[0], slotOne);
            slotOneTelephonyType = Integer.parseInt(slotOneType);
        }
        catch (NumberFormatException | TelephonyException e)
        {
            // ignore
        }

        if (slotOneTelephonyType == TelephonyManager.PHONE_TYPE_CDMA)
        {
            operatorSlotOne = "RUIM";
        }
        else
        {
            operatorSlotOne = "SIM";
        }
    }

    /**
     * Checks the operator names found so far.
     *
     * @return true if slot zero has a real operator name and, on dual SIM devices,
     * slot one has one too.
     */
    private boolean shouldRetryOperator()
    {
        // Returns false when slot zero is empty or a "SIM"/"RUIM" placeholder. It also returns
        // false when slot zero has a name, the device is dual SIM, and slot one is empty or a
        // placeholder. Otherwise it returns true.
        boolean shouldRetry = true;
        String operatorSlotZeroLocal = operatorSlotZero;
        String operatorSlotOneLocal = operatorSlotOne;

        if (!isNullOrEmpty(operatorSlotZeroLocal) && !(operatorSlotZeroLocal.equals("SIM") || operatorSlotZeroLocal.equals("RUIM")))
        {
            if ((isDualSim() || isDualSim()) && (isNullOrEmpty(operatorSlotOneLocal) || operatorSlotOneLocal.equals("SIM") || operatorSlotOneLocal.equals("RUIM")))
            {
                shouldRetry = false;
            }
        }
        else
        {
            shouldRetry = false;
        }
        return shouldRetry;
    }

    /**
     * Try to get the SIM state
     */
    private void detectSimState()
    {
        String preferenceKey = loadPreference(keySimState);
        //if a working method was stored, only try that one
        if (!isNullOrEmpty(preferenceKey))
        {
            simStateMethodNames = new String[]{preferenceKey};
        }

        //loop through basic methods and try to find an sim state
        for (int i = 0; i < simStateMethodNames.length; i++)
        {
            try
            {
                String simStateMethodName = simStateMethodNames[i];
                String simStateSlotZeroCallResult = invokeSimCardIdMethod(appContext, simStateMethodName, slotZero);

                if (!isNullOrEmpty(simStateSlotZeroCallResult))
                {
                    simStateSlotZero = simStateSlotZeroCallResult;
                }

                String simStateSlotOneCallResult = invokeSimCardIdMethod(appContext, simStateMethodName, slotOne);

                if (!isNullOrEmpty(simStateSlotOneCallResult))
                {
                    simStateSlotOne = simStateSlotOneCallResult;
                }

                if (!isNullOrEmpty(simStateSlotZero) || !isNullOrEmpty(simStateSlotOne))
                {
                    savePreference(keySimState, simStateMethodName);
                    break;
                }
            }
            catch (TelephonyException e)
            {
                //ignore
            }
        }

        if (isNullOrEmpty(simStateSlotZero) && isNullOrEmpty(simStateSlotOne))
        {
            simStateSlotZero = telephonyManager.getSimState() + "";
        }
    }

     /* --- PUBLIC METHODS ---- */

    /**
     * Gets the result from method invocation of getSubscriberId.  Note however that this might not return
     * the actual value as it may (until we can determine which method works) return the slotId.
     *
     * @return the value of the imsi field
     */
    public String getImsiSlotZero()
    {
        return imsiSlotZero;
    }

    public boolean isNullOrEmpty(String string)
    {
        return (string == null || string.length() == 0);
    }

    private boolean hasNoOperatorName(String name)
    {
        return isNullOrEmpty(name) || name.equals("SIM") || name.equals("RUIM");
    }

    /**
     * Gets the result from method invocation of getSubscriberId.  Note however that this might not return
     * the actual value as it may (until we can determine which method works) return the slotId.
     *
     * @return the value of the imsi field
     */
    public String getImsiSlotOne()
    {
        return imsiSlotOne;
    }

    /**
     * Gets the sim state of slot zero.
     *
     * @return the sim state, "0" if unknown
     */
    public String getSimStateSlotZero()
    {
        // "0" equals TelephonyManager.SIM_STATE_UNKNOWN.
        return (isNullOrEmpty(simStateSlotZero)) ? "0" : simStateSlotZero;
    }

    /**
     * Gets the sim state of slot one.
     *
     * @return the sim state, "0" if unknown
     */
    public String getSimStateSlotOne()
    {
        return (isNullOrEmpty(simStateSlotOne)) ? "0" : simStateSlotOne;
    }

    /**
     * Gets if there is dual SIM
     */
    public boolean isDualSim()
    {
        // Needs two non-empty, different IMEIs or two non-empty, different IMSIs. For example,
        // equal IMEIs and an empty IMSI give false.
        return (imeiSlotZero != null && imeiSlotOne != null && !imeiSlotZero.equals(imeiSlotOne) && imeiSlotZero.length() > 0 && imeiSlotOne.length() > 0)
                || (imsiSlotZero != null && imsiSlotOne != null && !imsiSlotZero.equals(imsiSlotOne) && imsiSlotZero.length() > 0 && imsiSlotOne.length() > 0);
    }

    /**
     * Causes the code to go through and find all
     * methods it possibly can to get the values.
     */
    public void detectAll()
    {
        // Order matters. detectImsi reads the SIM state set by detectSimState. isDualSim, used
        // while looking up the IMSI and operator, can only see IMSIs at that point, because
        // resetFields has just cleared the IMEIs and detectImei runs later. Country ISO and phone
        // type are not reset, so they keep old values unless a new one is found.
        resetFields();
        detectSimState();
        detectImsi();
        detectOperator();
        detectImei();
        detectPhoneNumber();
        detectCountryIso();
        detectPhoneType();
    }

    /**
     * Tries to find the imsi values
     */
    public void detectImsi()
    {
        String preferenceKey = loadPreference(keyImsi);
        //if a working method was stored, only try that one
        if (!isNullOrEmpty(preferenceKey))
        {
            imsiMethodNames = new String[]{preferenceKey};
        }

        //loop through basic methods and try to find an imsi
        for (int i = 0; i < imsiMethodNames.length; i++)
        {
            try
            {
                // A null entry falls back to getSubscriberId.
                String methodName = (imsiMethodNames[i] != null) ? imsiMethodNames[i] : "getSubscriberId";
                imsiSlotZero = invokeSimCardIdMethod(appContext, methodName, slotZero);
                imsiSlotOne = invokeSimCardIdMethod(appContext, methodName, slotOne);
                if (!isNullOrEmpty(imsiSlotZero) || !isNullOrEmpty(imsiSlotOne))
                {
                    savePreference(keyImsi, methodName);
                    break;
                }
            }
            catch (TelephonyException e)
            {
                //ignore
            }
        }

        //fall back to the default subscriber id
        if (isNullOrEmpty(imsiSlotZero) && isNullOrEmpty(imsiSlotOne))
        {
            imsiSlotZero = telephonyManager.getSubscriberId();
        }

        boolean waitForImsi = false;

        //slot zero has no imsi although its sim state is not absent
        if (isNullOrEmpty(imsiSlotZero) && !isNullOrEmpty(getSimStateSlotZero()) && Integer.parseInt(getSimStateSlotZero()) != 1)
        {
            if (isDualSim() && isNullOrEmpty(imsiSlotOne) && !isNullOrEmpty(getSimStateSlotZero()) && Integer.parseInt(getSimStateSlotOne()) != 1)
            {
                waitForImsi = true;
            }
            else
            {
                waitForImsi = true;
            }
        }

        //if we dont have sim details lets try wait
        if (waitForImsi && imsiRetries < maxImsiRetries)
        {
            // Re-runs the whole lookup on the main thread after 1 s. imsiRetries is never reset,
            // so there are at most 120 reschedules per instance.
            Runnable runnable = new Runnable()
            {
                public void run()
                {
                    detectImsi();
                }
            };

            Handler handler = new Handler(appContext.getMainLooper());
            handler.postDelayed(runnable, 1000);
            imsiRetries++;
        }
    }

    /**
     * Tries to find the operator values
     */
    public void detectOperator()
    {
        //set the default card type first
        detectCardType();

        String preferenceKey = loadPreference(keyOperator);
        //if a working method was stored, only try that one
        if (!isNullOrEmpty(preferenceKey))
        {
            operatorMethodNames = new String[]{preferenceKey};
        }
        //loop through basic methods and try to find an operator
        for (int i = 0; i < operatorMethodNames.length; i++)
        {
            try
            {
                String operatorMethodName = operatorMethodNames[i];
                String operatorSlotZeroCallResult = invokeSimCardIdMethod(appContext, operatorMethodName, slotZero);

                if (!isNullOrEmpty(operatorSlotZeroCallResult))
                {
                    operatorSlotZero = operatorSlotZeroCallResult;
                }

                String operatorSlotOneCallResult = invokeSimCardIdMethod(appContext, operatorMethodName, slotOne);

                if (!isNullOrEmpty(operatorSlotOneCallResult))
                {
                    operatorSlotOne = operatorSlotOneCallResult;
                }

                if (!isNullOrEmpty(operatorSlotZeroCallResult) || !isNullOrEmpty(operatorSlotOneCallResult))
                {
                    savePreference(keyOperator, operatorMethodName);
                    break;
                }

            }
            catch (TelephonyException e)
            {
                //ignore
            }
        }

        retryOperatorName();

        // Reschedules every 5 s while shouldRetryOperator is false. operatorRetries is never
        // reset, so there are at most 10 reschedules per instance.
        if (!shouldRetryOperator() && operatorRetries < maxOperatorRetries)
        {
            Runnable runnable = new Runnable()
            {
                public void run()
                {
                    detectOperator();
                }
            };

            Handler handler = new Handler(appContext.getMainLooper());
            handler.postDelayed(runnable, 5000);
            operatorRetries++;
        }
    }

    /**
     * Tries to find the phone number values
     */
    public void detectPhoneNumber()
    {
        String preferenceKey = loadPreference(keyContactNumber);

        //if a working method was stored, only try that one
        if (!isNullOrEmpty(preferenceKey))
        {
            phoneNumberMethodNames = new String[]{preferenceKey};
        }

        //loop through basic methods and try to find a phone number
        for (int i = 0; i < phoneNumberMethodNames.length; i++)
        {
            try
            {
                String phoneNumberMethodName = phoneNumberMethodNames[i];
                phoneNumberSlotZero = invokeSimCardIdMethod(appContext, phoneNumberMethodName, slotZero);
                phoneNumberSlotOne = invokeSimCardIdMethod(appContext, phoneNumberMethodName, slotOne);
                if (!isNullOrEmpty(phoneNumberSlotZero) || !isNullOrEmpty(phoneNumberSlotOne))
                {
                    savePreference(keyContactNumber, phoneNumberMethodName);
                    break;
                }
            }
            catch (TelephonyException e)
            {
                //ignore
            }
        }

        if (isNullOrEmpty(phoneNumberSlotZero) && isNullOrEmpty(phoneNumberSlotOne))
        {
            phoneNumberSlotZero = telephonyManager.getLine1Number();
        }

    }

    /**
     * Determine if the device has a phone type
     */
    public boolean hasPhoneType()
    {
        // Uses the current manager, which may be the multi-SIM one.
        return telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

}
