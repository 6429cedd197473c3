package oracle.security.am.plugin.authn;

/**
 * The Class PluginConstants.
 *
 * @ingroup AuthnPluginImpl
 * the constants for Auth Plugins, Library can expose all the public constants listed in the 
 * class for use by customers of auth plugin implementation
 * All these constants will be accessible through the credentialcollector, authenticator, userattributeretriever blocks
 */

public class PluginConstants {

	// Configuration parameters - OAM Admin UI Parameter - Mandatory
	/**
	 * key by which Username will be set onto shared State 
	 * Required in Password Partner Plugins
	 */
	public static final String KEY_USERNAME = "KEY_USERNAME";
	/**
	 * key by which IMS references will be set onto shared state
	 * Required in Password Partner plugins
	 */
	public static final String KEY_IDENTITY_STORE_REF = "KEY_IDENTITY_STORE_REF";

	/**
	 * key by which Plugin Config from datastore will be set onto shared state
	 * Required in Password Partner plugins
	 */
	public static final String KEY_LDAP_FILTER = "KEY_LDAP_FILTER";
	/**
	 * key by which search Base URL will be set onto shared state
	 * Required in Password Partner plugins
	 */
	public static final String KEY_SEARCH_BASE_URL = "KEY_SEARCH_BASE_URL";
	/**
	 * key by which DN will be set onto shared state
	 * Required in Password Partner plugins
	 */
	public static final String KEY_DN_PRESENT = "KEY_DN_PRESENT";
	/**
	 * key to check if profile of user is available in jndi 
	 */
	public static final String KEY_USER_PROFILE = "KEY_USER_PROFILE";

	/** The key return attribute. */
	public static final String KEY_RETURN_ATTRIBUTE = "KEY_RETURN_ATTRIBUTE";
	/**
	 * key by which authenticated DN will be set onto shared state
	 * Required in Password Partner plugins
	 */
	public static final String KEY_USERNAME_DN = "KEY_USERNAME_DN";
	/**
	 * key by which password will be set onto shared state
	 * Required in Password Partner plugins
	 */
	public static final String KEY_PASSWORD = "KEY_PASSWORD";

	/**
	 * key by which username which is authenticated will be set onto shared state
	 */
	public static final String KEY_AUTHENTICATED_USER_NAME = "KEY_AUTHENTICATED_USER_NAME";

	/**
	 * key with which SPNEGO KRB token will be set into and retrieved from the shared state
	 */
	public static final String KEY_SPNEGO_TOKEN = "KEY_SPNEGO_TOKEN";
	/**
	 * key with which Keytab file will be set into and retrieved from the shared state
	 */
	public static final String KEY_KEYTAB_FILE = "KEY_KEYTAB_FILE";
	/**
	 * key with which Principal will be set into and retrieved from the shared state
	 */
	public static final String KEY_PRINCIPAL = "KEY_PRINCIPAL";
	/**
	 * key with which kerb configuration file will be set into and retrieved from the shared state
	 */
	public static final String KEY_KRB_CONFIG_FILE = "KEY_KRB_CONFIG_FILE";
	/**
	 * key with which Certificate will be set into and retrieved from the shared state
	 */
	public static final String KEY_CERTIFICATE = "KEY_CERTIFICATE";
	/**
	 * key with which flag to validate certificate will be set into and retrieved from the shared state
	 */
	public static final String KEY_IS_CERT_VALIDATION_ENABLED = "KEY_IS_CERT_VALIDATION_ENABLED";
	/**
	 * key with which the flag to enable   OCSP validation will be set into and retrieved from the shared state
	 */
	public static final String KEY_IS_OCSP_ENABLED = "KEY_IS_OCSP_ENABLED";
	/**
	 * key with which server certificate alias for OCSP validation will be set into and retrieved from the shared state
	 */
	public static final String KEY_OCSP_SERVER_CERT_ALIAS = "KEY_OCSP_SERVER_CERT_ALIAS";
	/**
	 * key with which OCSP responder URL will be set into and retrieved from the shared state
	 */
	public static final String KEY_OCSP_RESPONDER_URL = "KEY_OCSP_RESPONDER_URL";
	/**
	 * key with which the certificate attribute to extract will be set into and retrieved from the shared state
	 */
	public static final String KEY_CERTIFICATE_ATTRIBUTE_TO_EXTRACT = "KEY_CERTIFICATE_ATTRIBUTE_TO_EXTRACT";
	/**
	 * key with which the StepName as configured during Authn Scheme Config from DB will be set into 
	 * and retrieved from the shared state.
	 */
	public static final String KEY_STEP_NAME = "StepName";
	/**
	 * key with which the level as configured for the Authn scheme from DB will be set onto the shared state
	 */
	public static final String KEY_AUTHN_LEVEL = "KEY_AUTHN_LEVEL";
	/**
	 * key which Authentication Level will be set into and retrieved from the shared state
	 */
	public static final String KEY_AUTHN_LEVEL_TO_SET = "KEY_AUTHN_LEVEL_TO_SET";
	/**
	 * key with which context for the JNDI authentication will be set into and retrieved from the
	 * shared state
	 */
	public static final String KEY_JNDI_INITIAL_CONTEXT = "INITIAL_CONTEXT";
	/**
	 * key to perform group fetch for the user
	 */
	public static final String KEY_GROUP_FETCH_REQUIRED = "GROUP_FETCH_REQUIRED";
	/**
	 * key to HEADER property 
	 */
	public static final String KEY_HEADER_PROPERTY = "KEY_HEADER_PROPERTY";
	/**
	 * key to Cookie property
	 */
	public static final String KEY_COOKIE_PROPERTY = "KEY_COOKIE_PROPERTY";

	/** The key tap token. */
	public static final String KEY_TAP_TOKEN = "KEY_TAP_TOKEN";

	/** The key tap return attribute. */
	public static final String KEY_TAP_RETURN_ATTRIBUTE = "KEY_TAP_RETURN_ATTRIBUTE";

	/** The key Agent ID. */
	public static final String KEY_AGENT_ID = "KEY_AGENT_ID";

	/** The key Agent Password. */
	public static final String KEY_AGENT_PASSWORD = "KEY_AGENT_PASSWORD";
	/** The key of FED ASSERTION_CONSUMER_SERVICE_URL . */
	public static final String KEY_FED_ASSERTION_CONSUMER_SERVICE_URL = "KEY_FED_ASSERTION_CONSUMER_SERVICE_URL";

	// User Attributes shared from Plug-ins - Common
	/**
	 * key by which IS USER AUTHENTICATED flag will be set onto the shared state
	 */
	public static final String IS_USER_AUTHENTICATED = "IS_USER_AUTHENTICATED";

	// User Attributes shared from Plug-ins - Auth Result User
	/** The user domain. */
	public static final String KEY_USERDOMAIN = "KEY_USERDOMAIN";

	/** The USER INFO. */
	public static final String USER_INFO = "USER_INFO";

	/** The key prop authn exception. */
	public static final String KEY_PROP_AUTHN_EXCEPTION = "KEY_PROP_AUTHN_EXCEPTION";

	// User attributes shared from Plug-ins - User Profile
	//Others

	/** The key userrealm. */
	public static final String KEY_USERREALM = "KEY_USERREALM";

	/**
	 * key by which DNS domain to LDAP DN map will be set onto the shared state
	 */
	public static final String KEY_DOMAIN_DNS2DN_MAP = "KEY_DOMAIN_DNS2DN_MAP";

	// Shared state key for OTP

	/** The key otp email host port. */
	public static final String KEY_OTP_EMAIL_HOST_PORT = "KEY_OTP_EMAIL_HOST_PORT";
	/**
	 * key to be  used en shared state for all TOTP/OTP attributes
	 */
	public static final String KEY_OTP_TIME_WINDOW = "KEY_OTP_TIME_WINDOW";
	/** The key otp secretkey attribute. */
	public static final String KEY_OTP_SECRETKEY_ATTRIBUTE = "KEY_OTP_SECRETKEY_ATTRIBUTE";
	/** The key otp encrypt secret key. */
	public static final String KEY_OTP_ENCRYPT_SECRET_KEY = "KEY_OTP_ENCRYPT_SECRET_KEY";
	/** The key otp length. */
	public static final String KEY_OTP_LENGTH = "KEY_OTP_LENGTH";
	/** The key otp crypto. */
	public static final String KEY_OTP_CRYPTO = "KEY_OTP_CRYPTO";
	/** The key otp time skew. */
	public static final String KEY_OTP_TIME_SKEW = "KEY_OTP_TIME_SKEW";

	//SFA - Common

	/** The Constant SFA_TYPES. */
	public static final String SFA_TYPES = "SFATypes";

	/** The PRE v sfa types. */
	public static final String PREV_SFA_TYPES = "psfa";

	/** The sfa types separator. */
	public static final String SFA_TYPES_SEPEARATOR = "SFATypesSeperator";

	/** The SFA enabled. */
	public static final String SFA_ENABLED_SUFIX = "_Enabled";

	/** The sfa pin enabled sufix. */
	public static final String SFA_PIN_ENABLED_SUFIX = "_Pin_Enabled";

	/** The sfa send enabled sufix. */
	public static final String SFA_SEND_ENABLED_SUFIX = "_Send_Enabled";

	/** The sfa error code. */
	public static final String SFA_TYPE_ERROR_CODE = "SFAErrorCode";

	/** The sfa error msg. */
	public static final String SFA_TYPE_ERROR_MSG = "SFAErrorMsg";

	/** The Constant SFA_MAX_ATTEMPTS_ERROR_MSG. */
	public static final String SFA_MAX_ATTEMPTS_ERROR_MSG = "MAX_ATTEMPTS";

	/** The sfa call send. */
	public static final String SFA_CALL_SEND = "sfaSSb";

	/** The sfa send success. */
	public static final String SFA_SEND_SUCCESS = "sfaSendSuccess";

	/** The cons sfa rbr me. */
	public static final String SFA_RBR_ME = "sfaRbr";

	//Recepient selected
	/** The cons sfa send to. */
	public static final String SFA_RECEPIENT = "sfaRecp";

	/** The cons sfa push poll. */
	public static final String SFA_PUSH_POLL = "sfaPushPoll";

	//Custom configurable field names

	// Note: The field names in userstore appended to this suffix.
	/*
	 * Each SFA Type must have following fields defined. <SFA TYPE Name>_<field code>
	 */

	// Failed Count Field
	/** The sfa failed count field. */
	public static final String SFA_FAILED_COUNT_FIELD = "FailedCountField";

	// Timestamp field which will be used to check expiry along with Failed count field
	/** The sfa ts field. */
	public static final String SFA_TS_FIELD = "TsField";

	// PIN Field
	/** The sfa pin field. */
	public static final String SFA_PIN_FIELD = "PinField";

	// PIN Expiry field
	/** The sfa pin expiry. */
	public static final String SFA_PIN_EXPIRY = "PinExpiry";

	/** The sfa enable failed counter. */
	public static final String SFA_ENABLE_FAILED_COUNTER = "HandleFailedCounter";

	/** The sfa enable failed counter on expiry. */
	public static final String SFA_ENABLE_FAILED_COUNTER_ON_EXPIRY = "EnableFailedCounterOnExpiry";

	/** The sfa skip send. */
	public static final String SFA_SKIP_SEND = "SkipSend";

	// Add following fields runtime based on message content fields
	public static final String SFA_PIN_KEY = "Pin";
	/**
	 * SFA_PIN_KEY, this key and the next are field names added at runtime from the message
	 * content. SFA_PIN_KEY's "Pin" is also the value of RSA_PIN_PARAMETER_DISPLAY. The two compare
	 * equal today, but they serve different roles and must not be swapped.
	 */
	public static final String SFA_CORRELATION_ID = "CorrelationId";
	/**
	 * The spelling "SessionId" is the whole contract. It is separate from the KEY_-prefixed
	 * shared-state keys, which use upper case.
	 */
	public static final String SFA_SESSION_ID = "SessionId";

	// REST options
	/** The cons sfa max attempts. */
	public static final String SFA_MAX_ATTEMPTS = "MaxAttempts";

	/** The cons sfa verbose output. */
	public static final String SFA_REST_VERBOSE_OUTPUT = "VerboseOutput";

	/** The cons sfa validate any pin. */
	public static final String SFA_VALIDATE_ANY_PIN = "ValidateAnyPin";

	/** The cons sfa max pins. */
	public static final String SFA_MAX_PINS = "MaxPins";

	/** The cons sfa rest return contact. */
	public static final String SFA_REST_RETURN_CONTACT = "ReturnContactValue";

	//UMS Configs - Required information for UMS Web Service

	/** The cons ums client url. */
	public static final String UMS_CLIENT_URL = "UmsClientUrl";

	/** The sfa ums client user. */
	public static final String UMS_CLIENT_USER = "UmsClientUser";

	/** The sfa ums client pass. */
	public static final String UMS_CLIENT_PASS = "UmsClientPass";

	/** The sfa ums client policy. */
	public static final String UMS_CLIENT_POLICY = "UmsClientPolicy";

	/** The sfa ums client app. */
	public static final String UMS_CLIENT_APP = "UmsClientApp";

	//Flag to decide whether to use UMS Webservice of directly use the functionality from within the product
	// (This requires jars to be present)
	/** The sfa ums available. */
	public static final String SFA_UMS_AVAILABLE = "UmsAvailable";

	// Whether UMS should use prefix configured with SFA to fetch data from user store.
	/** The sfa ums use prefix for ldap attribute. */
	public static final String SFA_UMS_USE_PREFIX_FOR_LDAP_ATTRIBUTE = "UseSFATypePrefixForUserFields";

	/** The Constant DEFAULT_CSF_MAP. */
	public static final String DEFAULT_CSF_MAP = "OAM_CONFIG";

	/** The sfa csf map for decrypting. */
	public static final String SFA_CSF_MAP = "CSFMap";

	/** The generic keys for credentials stores in CSF. */
	public static final String SFA_PUSH_PROXY_CRED_KEY = "PushProxyCredKey";

	/** The cons sfa ums cred key. */
	public static final String SFA_UMS_CRED_KEY = "UMSCredKey";

	/** The sfa apns cert cred key. */
	public static final String SFA_APNS_CERT_CRED_KEY = "PushAPNsCredKey";

	/** The filename key for APNS certificates stored in WALLET. */
	public static final String SFA_APNS_CERT_FILE_NAME = "APNsCertFileName";

	/*
	 * Additional configuration fields 
	 */

	// length of Pin
	/** The sfa pin length. */
	public static final String SFA_PIN_LENGTH = "PinLength";

	// String of chars to be used for creating PIN
	/** The sfa pin chars. */
	public static final String SFA_PIN_CHARS = "PinChars";

	/** The sfa pin encrypt. */
	public static final String SFA_PIN_ENCRYPT = "PinEncrypt";

	// Configs for SMS/Email message
	/** The sfa msg content. */
	public static final String SFA_MSG_CONTENT = "MsgContent";

	/** The sfa msg subject. */
	public static final String SFA_MSG_SUBJECT = "MsgSubject";

	/** The sfa msg from. */
	public static final String SFA_MSG_FROM = "MsgFrom";

	/** The sfa msg from name. */
	public static final String SFA_MSG_FROM_NAME = "MsgFromName";

	/** The sfa msg pin place holder. */
	public static final String SFA_MSG_PIN_PLACEHOLDER = "MsgPinPlaceHolder";

	/** The sfa msg type. */
	public static final String SFA_MSG_TYPE = "MsgType";

	/** The sfa msg unsubscribe text. */
	public static final String SFA_MSG_UNSUBSCRIBE_TEXT = "MsgUnsubscribeText";

	/** The sfa app name. */
	public static final String SFA_APP_NAME = "AppName";

	/*
	 *  Configuration fields for Recepient fields
	 */
	public static final String SFA_EMAIL_FIELD = "EmailField";

	/** The sfa phone field. */
	public static final String SFA_PHONE_FIELD = "PhoneField";

	/*
	 * Special State variables for SFA Push.
	 */
	public static final String SFA_PUSH_REQUEST_ID = "sfaReqId";

	/*
	 * Configuration fields for Push Proxy
	 */
	public static final String SFA_PUSH_PROXY_USER = "PushProxyUser";

	/** The sfa push proxy pass. */
	public static final String SFA_PUSH_PROXY_PASS = "PushProxyPass";

	/** The sfa push proxy host. */
	public static final String SFA_PUSH_PROXY_HOST = "PushProxyHost";

	/** The sfa push proxy port. */
	public static final String SFA_PUSH_PROXY_PORT = "PushProxyPort";

	/** The sfa push proxy protocol. */
	public static final String SFA_PUSH_PROXY_PROTOCOL = "PushProxyProtocol";

	/*
	 * GCM Configuration related keys.
	 */
	public static final String SFA_GCM_RESTRICTED_PACKAGE_NAME = "PushGCMRestricktedPackageName";

	/** The SFA gcm api key. */
	public static final String SFA_GCM_OMA_API_KEY = "PushOMAapiKey";

	/** The SFA gcm time to live ms. */
	public static final String SFA_GCM_TIME_TO_LIVE_MS = "PushGCMTimeToLiveMs";

	/** The SFA gcm collapse key. */
	public static final String SFA_GCM_COLLAPSE_KEY = "PushGCMCollapseKey";

	/** The SFA gcm dry run. */
	public static final String SFA_GCM_DRY_RUN = "PushGCMDryRun";

	/** The SFA gcm delay while idle. */
	public static final String SFA_GCM_DELAY_WHILE_IDLE = "PushGCMDelayWhileIdle";

	/*
	 * APNS Configuration related Keys
	 */
	public static final String SFA_APNS_PROD_SERVER = "PushAPNsProdServer";

	/** The SFA apns max pool size. */
	public static final String SFA_APNS_MAX_POOL_SIZE = "PushAPNsMaxPoolSize";

	/** The SFA apns min pool size. */
	public static final String SFA_APNS_MIN_POOL_SIZE = "PushAPNsMinPoolSize";

	/** The SFA apns time to live. */
	public static final String SFA_APNS_TIME_TO_LIVE = "PushAPNsTimeToLive";

	/** The SFA apns async. */
	public static final String SFA_APNS_ASYNC = "PushAPNsAsync";

	/** The SFA apns keep alive sec. */
	public static final String SFA_APNS_KEEP_ALIVE_SEC = "PushAPNsAsyncKeepAliveSec";

	/*
	 * Expiry time of Push.
	 */
	public static final String SFA_PUSH_EXPIRY_TIME_MS = "PushExpiryTimeMs";

	/** The SFA push poll time ms. */
	public static final String SFA_PUSH_POLL_TIME_MS = "PushPollTimeMs";

	/** The SFA APNS  pusher expiry hr. */
	public static final String SFA_APNS_PUSHER_EXPIRY_HR = "PushAPNsPusherExpiryHr";

	/** The SFA push title msg to send in notification */
	public static final String SFA_PUSH_TITLE_MSG = "PushTitleMsg";

	/** The SFA OMA token field */
	public static final String SFA_PUSH_OMA_TOKEN_FIELD = "PushOMATokenField";

	/** Field name in OIM where the device primary flag is set. */
	public static final String SFA_PUSH_PRIMARY_DEVICE_FIELD = "PushPrimaryDeviceField";

	/** The SFA OMA Encrypt key field */
	public static final String SFA_OMA_ENCRYPT_KEY_FIELD = "PushOMAEncryptKeyField";

	/** The SFA encrypt payload */
	public static final String SFA_ENCRYPT_PAYLOAD = "PushEncryptPayload";

	/*
	 * Properties to mask the Email and Phone number.
	 */
	public static final String SFA_EMAIL_REGEX = "EmailMaskRegex";

	/** The SFA phone mask regex. */
	public static final String SFA_PHONE_REFEX = "PhoneMaskRegex";

	/** The SFA mask char to replace. */
	public static final String SFA_MASK_CHAR = "MaskRegexChar";

	/*
	 * Flag to enable or disable Remember me for the SFA type.
	 */
	public static final String SFA_ENABLE_RBR_ME = "EnableRememberMe";

	/*
	 * SFA RBR ME field in UserStore.
	 */
	public static final String SFA_RBR_ME_FIELD = "RememberMeField";

	// Flag to remove expired Push records
	/** The SFA enable push request purge. */
	public static final String SFA_ENABLE_PUSH_REQUEST_PURGE = "PushPurgeExpiredRequest";

	//Identity Store Reference.
	/**
	 * "IdentityStoreRef". 
	 * This will be used to fetch the preferred identity store from the map of available identity stores. 
	 * identityStores is the blockSettings map.
	 */

	/** The Constant SFA_IDENTITY_STORE_REF. */
	public static final String SFA_IDENTITY_STORE_REF = "IdentityStoreRef";

	// TOTP Specific variables
	/** The sfa totp time window. */
	public static final String SFA_TOTP_TIME_WINDOW = "TotpTimeWindow";
	/** The sfa totp secretkey attribute. */
	public static final String SFA_TOTP_SECRETKEY_ATTRIBUTE = "TotpSecretKeyAttribute";
	/** The sfa totp encrypt secret key. */
	public static final String SFA_TOTP_ENCRYPT_SECRET_KEY = "TotpEncryptSecretKey";
	/** The sfa totp length. */
	public static final String SFA_TOTP_LENGTH = "TotpLength";
	/** The sfa totp crypto. */
	public static final String SFA_TOTP_CRYPTO = "TotpCrypto";
	/** The sfa totp time skew. */
	public static final String SFA_TOTP_TIME_SKEW = "TotpTimeSkew";

	// Whether to use UDM store.
	/** The Constant SFA_USE_UDM_STORE. */
	public static final String SFA_USE_UDM_STORE = "UseUdmStore";

	// Default identity Store to use if not using UDM type.
	/** The Constant SFA_DEFAULT_IDENTITY_STORE. */
	public static final String SFA_DEFAULT_IDENTITY_STORE = "Default_Store";

	//Bypass SFA option page at login

	/** The Constant SFA_BYPASS_OPTION_PAGE. */
	public static final String SFA_BYPASS_OPTION_PAGE = "ByPassSfaOptionPage";
	// User Credentials

	/** The key user password. */
	public static final String USER_PASSWORD = "USER_PASSWORD";

	// RSA SSPI Related Variables
	// RSA Passcode
	/** The key rsa user passcode. */
	public static final String RSA_USER_PASSCODE = "RSA_USER_PASSCODE";

	// RSA Next token
	/** The key rsa next token. */
	public static final String RSA_NEXT_TOKEN = "RSA_NEXT_TOKEN";

	// RSA User Specified Pin
	/** The key rsa new pin. */
	public static final String RSA_NEW_PIN = "RSA_NEW_PIN";

	// RSA System generated Pin
	/** The key rsa sysgen pin. */
	public static final String RSA_SYSGEN_PIN = "RSA_SYSGEN_PIN";

	// RSA System generated Pin confirmation
	/** The key rsa sysgen pin confirmation. */
	public static final String RSA_SYSGEN_PIN_CONFIRMATION = "RSA_SYSGEN_PIN_CONFIRMATION";

	// RSA Passcode
	/** The key rsa passcode. */
	public static final String RSA_PASSCODE = "RSA_PASSCODE";

	// RSA New User specified pin with Next token
	/** The key rsa new pin next token. */
	public static final String RSA_NEW_PIN_NEXT_TOKEN = "RSA_NEW_PIN_NEXT_TOKEN";

	// RSA system generated pin with next token
	/** The key rsa sysgen pin next token. */
	public static final String RSA_SYSGEN_PIN_NEXT_TOKEN = "RSA_SYSGEN_PIN_NEXT_TOKEN";

	// Field Names
	// Username POST Parameter Name
	/** The key username. */
	public static final String USERNAME = "username";

	// Username Field Display Name
	/** The key username display. */
	public static final String USERNAME_DISPLAY = "Username";

	// Password Field Display Name
	/** The key password display. */
	public static final String PASSWORD_DISPLAY = "Password";

	// Next Token Parameter Name
	/** The key rsa next token parameter. */
	public static final String RSA_NEXT_TOKEN_PARAMETER = "rsa_next_token";

	// Next Token Display Name
	/** The key rsa next token parameter display. */
	public static final String RSA_NEXT_TOKEN_PARAMETER_DISPLAY = "Next Token";

	// New PIN Parameter Name
	/** The key rsa new pin parameter. */
	public static final String RSA_NEW_PIN_PARAMETER = "rsa_new_pin";

	// New PIN Display Name
	/** The key rsa new pin parameter display. */
	public static final String RSA_NEW_PIN_PARAMETER_DISPLAY = "New Pin";

	// New Pin Re-enter Parameter Name
	/** The key rsa new pin reenter parameter. */
	public static final String RSA_NEW_PIN_REENTER_PARAMETER = "rsa_new_pin_confirm";

	// New PIN Re-enter Display Name
	/** The key rsa new pin reenter parameter display. */
	public static final String RSA_NEW_PIN_REENTER_PARAMETER_DISPLAY = "Confirm New Pin";

	// Pin Display Name
	/** The key rsa pin parameter display. */
	public static final String RSA_PIN_PARAMETER_DISPLAY = "Pin";

	// System Generated Pin Parameter Name
	/** The key rsa sysgen pin parameter. */
	public static final String RSA_SYSGEN_PIN_PARAMETER = "rsa_sysgen_pin";

	// System Generated Pin Confirmation Parameter Name
	/** The key rsa sysgen pin confirmation parameter. */
	public static final String RSA_SYSGEN_PIN_CONFIRMATION_PARAMETER = "rsa_sysgen_pin_confirm";

	// System Generated Pin Display Name
	/** The key rsa sysgen pin parameter display. */
	public static final String RSA_SYSGEN_PIN_PARAMETER_DISPLAY = "Create New Pin";

	// System Generated Pin Confirmation Display Name

	/** The key rsa syngen pin confirmation parameter display. */
	public static final String RSA_SYSGEN_PIN_CONFIRMATION_PARAMETER_DISPLAY = "System Generated Pin";

	// Passcode Parameter Name
	/** The key rsa passcode parameter. */
	public static final String RSA_PASSCODE_PARAMETER = "passcode";

	// Passcode Display Name
	/** The key rsa passcode parameter display. */
	public static final String RSA_PASSCODE_PARAMETER_DISPLAY = "Passcode";

	//Fed SSO related variables
	/** Saml Request Parameter Key. */
	public static final String FED_SAML_REQUEST = "SAMLRequest";

	/** Saml Response Parameter Key. */
	public static final String FED_SAML_RESPONSE = "SAMLResponse";

	/** Saml Artifact Key. */
	public static final String FED_SAML_ARTIFACT = "SAMLart";

	/** Relay State Parameter Key. */
	public static final String FED_RELAY_STATE = "RelayState";

	// WS-Federation Response/Context attributes
	public static final String FED_WSFED_RESPONSE = "wresult";
	/**
	 * WS-Federation carries the result, the context and the action in the request parameters
	 * "wresult", "wctx" and "wa". These values must keep exactly those short protocol names.
	 */
	public static final String FED_WSFED_CONTEXT = "wctx";
	/**
	 * "wa" carries the WS-Federation action, such as "wsignin1.0" or "wsignout1.0". This constant
	 * names only the parameter, not the action values.
	 */
	public static final String FED_WSFED_ACTION = "wa";

	/** Target Relay State Parameter Key. */
	public static final String FED_TARGET = "TARGET";

	// OPEN ID attributes
	/** federation over open id mode enabled. */
	public static final String FED_OPENID = "openid";
	/** possible refid tag value */
	public static final String FED_REFID = "refid";
	/** authentication is requested from service provider. */
	public static final String FED_IS_SP_AUTHN = "isspauthn";
	/** OpenID 2.0 claimed id parameter. */
	public static final String FED_OPENID_CLAIMED_ID_HTTP = "openid.claimed_id";

	// OAM MultiTenancy identification parameters
	// IDCS mode
	public static final String FED_TENANT = "tenant";
	/**
	 * The three fedsso_ keys share one lower-case prefix. The SAML keys above instead keep the
	 * protocol's mixed case ("SAMLRequest", "RelayState"). String.equals is case-sensitive, so
	 * each literal must be copied exactly wherever it is not referenced through the constant.
	 */
	public static final String FED_SSO_STATUS_TOP_CODE = "fedsso_topstatuscode";
	/**
	 * Kept apart from the top-level code so that both levels of a status can be stored at once.
	 */
	public static final String FED_SSO_STATUS_LOW_CODE = "fedsso_lowstatuscode";
	public static final String FED_SSO_STATUS_MESSAGE = "fedsso_statusmessage";

	//Login Field Types
	// Text Login Field
	/** The key text. */
	public static final String TEXT = "text";

	// Text Login Field - Read Only
	/** The key text readonly. */
	public static final String TEXT_READONLY = "text_readonly";

	// Password Login Field
	/** The key password. */
	public static final String PASSWORD = "password";

	// READ ONLY ?
	/** The key readonly. */
	public static final String READ_ONLY = "readonly";

	// Button Login Field
	/** The key button. */
	public static final String BUTTON = "submit";

	// need for sticky Logout
	public static final String HIDDEN = "hidden";
	
	/** The key URL. */
	public static final String URL = "URL";
	
	/** The key QUERY STRING. */
	public static final String QUERY_STRING = "QUERY_STRING";
	
	/** The key AUTHN_SCHEME. */
	public static final String AUTHN_SCHEME = "authentication_scheme";

	/** The key prop authn level. */
	public static final String KEY_PROP_AUTHN_LEVEL = "KEY_PROP_AUTHN_LEVEL";

	/** The Constant CRED_PARAM_X. */
	public static final String CRED_PARAM_X = "CRED_PARAM_";

	/** The Constant CRED_PARAM_DELIMITER. */
	public static final String CRED_PARAM_DELIMITER = ",";

	/** The Constant CRED_PARAM_VALUE_DELIMITER. */
	public static final String CRED_PARAM_VALUE_DELIMITER = "=";

	/** The Constant CRED_PARAM_ID. */
	public static final String CRED_PARAM_ID = "ID";

	/** The Constant CRED_PARAM_DISPLAY_NAME. */
	public static final String CRED_PARAM_DISPLAY_NAME = "DISPLAY_NAME";

	/** The Constant CRED_PARAM_TYPE. */
	public static final String CRED_PARAM_TYPE = "TYPE";

	/**
	 * The value "AUTHN_LEVEL_FOR_PLUGIN" differs from this constant's name. It also differs from
	 * KEY_AUTHN_LEVEL, KEY_AUTHN_LEVEL_TO_SET and KEY_PROP_AUTHN_LEVEL. These are four separate
	 * keys, so a level stored under one is not found under another.
	 */
	public static final String STEP_PARAM_AUTHN_LEVEL = "AUTHN_LEVEL_FOR_PLUGIN";

	/**
	 * Key of the step parameter holding the number of credentials. CRED_PARAM_X already ends in
	 * "_", so appending a suffix needs no extra separator: CRED_PARAM_X + "1" gives
	 * "CRED_PARAM_1". The "," and "=" delimiters above are separate constants and appear in no
	 * key.
	 */
	public static final String STEP_PARAM_NO_OF_CREDENTIALS = "NO_OF_CREDENTIALS";

	/**
	 * The value equals the constant's name, as with the KEY_ constants, unlike the STEP_PARAM_
	 * keys above it.
	 */
	public static final String USER_ACTION_COMMAND = "USER_ACTION_COMMAND";

	// AuthnChooser mode identifiers
	/** Local Authentication Mode. Provides Username/Password login option. */
	public static final String DEDICATED_LOCAL = "DEDICATED_LOCAL";

	/** Federation Authentication Mode. Provides Custom button with configured name. */
	public static final String DEDICATED_FEDSSO = "DEDICATED_FEDSSO";
	
	/** Simo link page for Tenant Disamabiguation */
	public static final String SIM_TENANT_DISAMBIGUATION = "SIM_TENANT_DISAMBIGUATION";

	/** SIM Local mode. */
	public static final String SIM_LOCAL = "SIM_LOCAL";

	/** SIM Federation mode. */
	public static final String SIM_FEDSSO = "SIM_FEDSSO";

	/** SIM Local Backward compatible mode. */
	public static final String SIM_LOCAL_BACKWARD_COMPATIBILITY = "SIM_LOCAL_BACKWARD_COMPATIBILITY";

	/** The Constant ERROR_OCCURRED. */
	public static final String ERROR_OCCURRED = "ERROR_OCCURRED";

	/** The Constant FEDERATION_ENABLED_ATTR. */
	public static final String FEDERATION_ENABLED_ATTR = "federationEnabled";

	/** The Constant FEDERATION_ENABLED_ATTR_DISP_NAME. */
	public static final String FEDERATION_ENABLED_ATTR_DISP_NAME = "Enabled Federation";

	// Display Attributes
	// AuthnChooser Template
	//Fed SSO Username/Password mode
	/** The federation via the local Federation URL (for the username and password mode). */
	public static final String FED_SSO_MODE_IDENTIFIER_ATTR = "fedSSOEnabled";

	/** Display name of the Federation SSO mode attribute. */
	public static final String FED_SSO_MODE_IDENTIFIER_ATTR_DISP_NAME = "Enable Federation SSO";

	/** The Constant OAM_MT_MODE_IDENTIFIER_ATTR. */
	public static final String OAM_MT_MODE_IDENTIFIER_ATTR = "oam_mt";

	/** The Constant OAM_MT_MODE_IDENTIFIER_ATTR_DISP_NAME. */
	public static final String OAM_MT_MODE_IDENTIFIER_ATTR_DISP_NAME = "OAM MT Enable";

	/** The Constant TENANT_NAME_IDENTIFIER_ATTR. */
	public static final String TENANT_NAME_IDENTIFIER_ATTR = "tenantName";

	/** The Constant TENANT_NAME_IDENTIFIER_ATTR_DISP_NAME. */
	public static final String TENANT_NAME_IDENTIFIER_ATTR_DISP_NAME = "Tenant Name";

	/** The Constant SSO_CHOOSER_IDENTIFIER_ATTR. */
	public static final String SSO_CHOOSER_IDENTIFIER_ATTR = "ssoChooserEnabled";

	/** The Constant SSO_CHOOSER_IDENTIFIER_ATTR_DISP_NAME. */
	public static final String SSO_CHOOSER_IDENTIFIER_ATTR_DISP_NAME = "Enable SSO chooser";
	
	/** Constant for tenant custom url */
	public static final String TENANT_CUSTOM_LOGOUT_DONE_URL = "customLogoutURL"; 
	
	// Button ACTION attribute
	/** The Constant BUTTON_ACTION_ATTR. */
	public static final String BUTTON_ACTION_ATTR = "buttonAction";
	
	/** The Constant NEW_SIMV2_FLOW. */
	public static final String NEW_SIMV2_FLOW = "NewSimv2Flow";

	/**
	 * "optionButtonAction" is a separate attribute from BUTTON_ACTION_ATTR ("buttonAction"). The
	 * values defined for button actions are BUTTON_ACTION_LOCAL, BUTTON_ACTION_FED_SSO and
	 * BUTTON_ACTION_TENANT_DISAMBIGUATION below. Nothing here ties those values to this attribute.
	 */
	public static final String OPTION_BUTTON_ACTION_ATTR = "optionButtonAction";

	// Button ACTION attribute display name
	/** The Constant BUTTON_ACTION_ATTR_DISP_NAME. */
	public static final String BUTTON_ACTION_ATTR_DISP_NAME = "Enable Federation SSO";

	/** The Constant FED_MOBILE_ENABLED_ATTR. */
	public static final String FED_MOBILE_ENABLED_ATTR = "fedMobileSSOEnabled";

	/** The Constant FED_MOBILE_ENABLED_ATTR_DISP_NAME. */
	public static final String FED_MOBILE_ENABLED_ATTR_DISP_NAME = "Enable Federation for Mobile";

	// Default Button ACTION value
	/** The Constant BUTTON_ACTION_LOCAL. */
	public static final String BUTTON_ACTION_LOCAL = "local";

	/** The Constant BUTTON_ACTION_FED_SSO. */
	public static final String BUTTON_ACTION_FED_SSO = "fedSSO";

	/** The Constant BUTTON_ACTION_TENANT_DISAMBIGUATION. */
	public static final String BUTTON_ACTION_TENANT_DISAMBIGUATION = "tenantDisambiguation";

	/** The key plg step name. */
	public static final String PLG_STEP_NAME = "PLG_STEP_NAME";

	/** The key redirection mode. */
	public static final String REDIRECTION_MODE = "redirectionMode";

	/** The key user id. */
	public static final String USER_ID = "userid";

	/** The key pwd. */
	public static final String PWD = "password"; 

	/** The key fed null rep. */
	public static final String FED_NULL_REP = "orafed-null"; 

	/** The TENANT_SEPERATOR. */
	public static final String TENANT_SEPERATOR = "."; 

	/** The delimiter for User/Tenant/Domain in User Identifier/User Id Store Type. */
	public static final String DATA_SEP = "~";

	/**  FEDERATION USER ATTRIBUTE NAME AND VALUE. */
	public static final String FED_USER_ATTR = "FED_USER_ATTR";

	/**
	 * Pairs with FED_USER_ATTR: that key holds the attribute name and this one holds its value.
	 * Setting only one of them leaves half a pair.
	 */
	public static final String FED_USER_ATTR_VALUE = "FED_USER_ATTR_VALUE";

	/** The URL TOKEN. */
	public static final String URL_TOKEN = "?osso_spToken=";
	
	/** The UID. */
	public static final String UID = "uid";

	/** The MTUID. */
	public static final String MTUID = "orclmtuid";
	
	/** The key Tenant Name Attr. */
	public static final String TENANTNAMEATTR = "orclMTTenantUName";
	
	/**
	 * The federation keys in this group each follow their own casing: "FEDPartnerId",
	 * "matchLDAPAttribute" and "fedBasicModeURL". Each literal is matched exactly as written.
	 */
	public static final String FED_PARTNER_ID = "FEDPartnerId";
	
	public static final String FED_MATCH_LDAP_ATTRIBUTE = "matchLDAPAttribute";

	public static final String FED_BASIC_MODE_URL = "fedBasicModeURL"; 
        

	/**
	 * The value "Anonymous" starts with a capital letter. A case-sensitive comparison does not
	 * match "anonymous".
	 */
	public static final String TOKEN_IS_ANONYMOUS = "Anonymous";
	//shared state variabale for the authn session attributes
	public static final String AUTHN_SESSION_ATTRIBUTES = "AUTHN_SESSION_ATTRIBUTES";
	//Password Fail Attempt Variables
	public static final String STATE_SEPARATOR_IDENTIFIER = "~";
	/**
	 * STATE_SEPARATOR_IDENTIFIER above and DATA_SEP both hold "~" but are separate constants.
	 * Changing one leaves the other as it is. While they are equal, splitting a string on either
	 * one also splits at occurrences meant for the other. Unlike ".", "~" has no regex meaning, so
	 * it can be passed to String.split as it is.
	 */
	public static final String FA_PASSWORD_POLICY = "fa_password_policy_enabled";
	
	/** The namespace for OAM*/
	public static final String AUTHNCTX_NAMESPACE = "oracle.idm.oam.authnctx";

	/** The delimiter for Namespaces*/
	public static final String NAMESPACE_DELIM = ".";

	/** The namespaces for API and SPI usage */
	public static final String NAMESPACE_INTERNAL = AUTHNCTX_NAMESPACE+NAMESPACE_DELIM+"internal";
	/**
	 * These namespace keys are compile-time constant expressions, so javac folds each
	 * concatenation into a single literal and copies it into every class that reads the constant.
	 * After AUTHNCTX_NAMESPACE or NAMESPACE_DELIM changes, code compiled against the old values
	 * keeps the old strings until it is rebuilt. Each derived key must also stay below the
	 * constants it uses, because a static field initializer may not read, by simple name, a field
	 * declared later in the class. NAMESPACE_EXTERNAL evaluates to
	 * "oracle.idm.oam.authnctx.external", which is a sibling of NAMESPACE_INTERNAL, not a child of
	 * it.
	 */
	public static final String NAMESPACE_EXTERNAL = AUTHNCTX_NAMESPACE+NAMESPACE_DELIM+"external";

	/** The namespaces for Internal Accessibility Auth Context
	 * 
	 * <p>ACCESSIBILITY_LARGEFONT -> "oracle.idm.oam.authnctx.internal.accessibility.largefont"</p>
	 * <p>ACCESSIBILITY_HIGHCONTRAST -> "oracle.idm.oam.authnctx.internal.accessibility.highcontrast"</p>
	 * <p>ACCESSIBILITY_SCREENREADER -> "oracle.idm.oam.authnctx.internal.accessibility.screenreader"</P>
	 */
	public static final String ACCESSIBILITY = NAMESPACE_INTERNAL+NAMESPACE_DELIM+"accessibility";
	/**
	 * Each key here is ACCESSIBILITY + "." + a leaf name, so startsWith(ACCESSIBILITY +
	 * NAMESPACE_DELIM) matches all three and no other key in this class. NAMESPACE_DELIM is ".",
	 * which String.split reads as a regex matching any character. Splitting one of these keys into
	 * segments therefore needs Pattern.quote(NAMESPACE_DELIM), or the split yields only empty
	 * strings.
	 */
	public static final String ACCESSIBILITY_LARGEFONT = ACCESSIBILITY+NAMESPACE_DELIM+"largefont";
	public static final String ACCESSIBILITY_HIGHCONTRAST = ACCESSIBILITY+NAMESPACE_DELIM+"highcontrast";
	public static final String ACCESSIBILITY_SCREENREADER = ACCESSIBILITY+NAMESPACE_DELIM+"screenreader";

	/** The namespaces for Internal Acceptance Auth Context
	 * 
	 * <p>ACCEPTANCE -> "oracle.idm.oam.authnctx.internal.acceptance"</p>
	 */
	public static final String ACCEPTANCE = NAMESPACE_INTERNAL+NAMESPACE_DELIM+"acceptance";
	
	/** The namespaces for Internal Tenant Auth Context
	 * 
	 * <p>TENANT -> "oracle.idm.oam.authnctx.internal.tenant"</p>
	 * <p>TENANT_NAME -> "oracle.idm.oam.authnctx.internal.tenant.name"</p>
	 * <p>TENANT_ID -> "oracle.idm.oam.authnctx.internal.tenant.id"</p>
	 * <p>TENANT_LOGIN_URL -> "oracle.idm.oam.authnctx.internal.tenant.login_url"</P>
	 * <p>TENANT_SUCCESS_URL -> "oracle.idm.oam.authnctx.internal.tenant.success_url"</p>
	 * <p>TENANT_FAILURE_URL -> "oracle.idm.oam.authnctx.internal.tenant.failure_url"</p>
	 * <p>TENANT_PASSWORD_POLICY_URL -> "oracle.idm.oam.authnctx.internal.tenant.password_policy_url"</p>
	 * <p>TENANT_CHALLENGE_POLICY_URL -> "oracle.idm.oam.authnctx.internal.tenant.challenge_policy_url"</p>
	 */
	public static final String TENANT = NAMESPACE_INTERNAL+NAMESPACE_DELIM+"tenant";
	/**
	 * TENANT_NAME evaluates to "oracle.idm.oam.authnctx.internal.tenant.name". It is not the
	 * "tenantName" held by TENANT_NAME_IDENTIFIER_ATTR. Likewise, TENANT is unrelated to
	 * FED_TENANT, whose value is the bare "tenant". The similar names do not make these keys
	 * interchangeable.
	 */
	public static final String TENANT_NAME = TENANT+NAMESPACE_DELIM+"name";
	public static final String TENANT_ID = TENANT+NAMESPACE_DELIM+"id";
	/**
	 * The URL leaf names use underscores ("login_url"), so each stays a single dotted segment. A
	 * "." inside a leaf would make it read as one more namespace level.
	 */
	public static final String TENANT_LOGIN_URL = TENANT+NAMESPACE_DELIM+"login_url";
	public static final String TENANT_SUCCESS_URL = TENANT+NAMESPACE_DELIM+"success_url";
	public static final String TENANT_FAILURE_URL = TENANT+NAMESPACE_DELIM+"failure_url";
	public static final String TENANT_PASSWORD_POLICY_URL = TENANT+NAMESPACE_DELIM+"password_policy_url";
	public static final String TENANT_CHALLENGE_POLICY_URL = TENANT+NAMESPACE_DELIM+"challenge_policy_url";
	
	/** The namespaces for Internal Policy Auth Context
	 * 
	 * <p>POLICY -> "oracle.idm.oam.authnctx.internal.policy"</p>
	 * <p>POLICY_ENABLE_PASSWORD_POLICY -> "oracle.idm.oam.authnctx.internal.policy.enable_password_policy"</p>
	 * <p>POLICY_DISABLE_PASSWORD_POLICY -> "oracle.idm.oam.authnctx.internal.policy.disable_password_policy"</p>
	 * <p>POLICY_ENABLE_CHALLENGE_POLICY -> "oracle.idm.oam.authnctx.internal.policy.enable_challenge_policy"</P>
	 * <p>POLICY_DISABLE_CHALLENGE_POLICY -> "oracle.idm.oam.authnctx.internal.policy.disable_challenge_policy"</p>
	 */
	public static final String POLICY = NAMESPACE_INTERNAL+NAMESPACE_DELIM+"policy";
	/**
	 * Enabling and disabling a policy are separate keys, not one key with a boolean value. Both
	 * keys of a pair can therefore be present at once, and these constants set no precedence
	 * between them.
	 */
	public static final String POLICY_ENABLE_PASSWORD_POLICY = POLICY+NAMESPACE_DELIM+"enable_password_policy";
	public static final String POLICY_DISABLE_PASSWORD_POLICY = POLICY+NAMESPACE_DELIM+"disable_password_policy";
	public static final String POLICY_ENABLE_CHALLENGE_POLICY = POLICY+NAMESPACE_DELIM+"enable_challenge_policy";
	public static final String POLICY_DISABLE_CHALLENGE_POLICY = POLICY+NAMESPACE_DELIM+"disable_challenge_policy";
	/**
	 * This key evaluates to
	 * "oracle.idm.oam.authnctx.internal.policy.disable_legacy_oim_integration". It is absent from
	 * the list above and has no matching enable key.
	 */
	public static final String POLICY_DISABLE_LEGACY_OIM_INTEGRATION = POLICY+NAMESPACE_DELIM+"disable_legacy_oim_integration";

	/**
	 * "TOTPErrorCode" parallels SFA_TYPE_ERROR_CODE ("SFAErrorCode") but is a separate key. A TOTP
	 * error code is not found under the SFA key.
	 */
	public static final String TOTP_ERROR_CODE = "TOTPErrorCode";
	/**
	 * "INVALID_PIN" is an upper-case code in the same form as SFA_MAX_ATTEMPTS_ERROR_MSG
	 * ("MAX_ATTEMPTS"). It is not a key name like SFA_TYPE_ERROR_MSG ("SFAErrorMsg").
	 */
	public static final String TOTP_ERROR_MSG = "INVALID_PIN";

	/**
	 * "AuthnRetry", "MaxRetryLimit" and "LockoutDurationSeconds" use the camel-case style of the
	 * configuration names above. The try count and lockout keys below instead carry an "ob"
	 * prefix, and that prefix is part of the value.
	 */
	public static final String AUTHN_RETRY = "AuthnRetry";
	public static final String MAX_RETRY_LIMIT = "MaxRetryLimit";
	/**
	 * "oblogintrycount" is all lower case, while "obLockoutTime" and "obLockedOn" use camel case.
	 * Each is matched exactly as written.
	 */
	public static final String LOGIN_TRY_COUNT = "oblogintrycount";
	/**
	 * The unit appears only in the key name. The constant itself holds no duration.
	 */
	public static final String LOCKOUT_DURATION_SECONDS = "LockoutDurationSeconds";
	public static final String LOCKOUT_TIME = "obLockoutTime";
	public static final String LOCKED_ON = "obLockedOn";
	
	/** key to store rm token. */
	public static final String KEY_RM_TOKEN = "KEY_RM_TOKEN";
	
	/** key to store guid. */
	public static final String KEY_GUID = "KEY_GUID";
	
	/** key to enable authn failover */
	public static final String KEY_ENABLE_AUTHN_FAILOVER = "KEY_ENABLE_AUTHN_FAILOVER";
	
	/** key to enable form fallback */
	public static final String KEY_FORM_FALLBACK_ENABLED = "KEY_FORM_FALLBACK_ENABLED";

}
