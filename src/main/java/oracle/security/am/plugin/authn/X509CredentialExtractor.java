/*
 * Turns the client X.509 certificate held in the authentication context into named credential
 * parameters. initialize reads the attribute list and the validation flag from plugin config. In
 * process, the step's flow parameters can replace both for that call. process then reads the
 * certificate array from the credential and, if enabled, validates the first certificate. For each
 * comma-separated attribute spec it extracts a value from the first certificate through
 * getCertAttribute, which reads DN attributes or subject alternative names, and it stores the
 * results as credential params with authentication class CERT. A missing certificate or a failed
 * validation gives FAILURE, and any exception gives ABORT.
 */
package oracle.security.am.plugin.authn;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import oracle.security.am.common.policy.runtime.AccessConstants;
import oracle.security.am.plugin.ExecutionStatus;
import oracle.security.am.plugin.MonitoringData;
import oracle.security.am.plugin.PluginConfig;
import oracle.security.fed.certvalidation.CertValidationModule;

import sun.security.util.DerValue;
import sun.security.x509.DNSName;
import sun.security.x509.EDIPartyName;
import sun.security.x509.IPAddressName;
import sun.security.x509.OtherName;
import sun.security.x509.RFC822Name;
import sun.security.x509.URIName;

public class X509CredentialExtractor extends AbstractAuthenticationPlugIn {

    /**
     * Set in initialize. A flow parameter found in process replaces the value for that call only.
     */
    private boolean isCertValidationEnabled = false;
	/**
	 * Comma-separated attribute specs, for example "subject.CN, subjectAltName.OTHER_NAME.FASC-N";
	 * stays null when the plugin parameter is absent.
	 */
	private String certificateAttributeToExtract;
	/**
	 * Object identifiers compared with a parsed otherName's OID when a FASC-N or a principal name
	 * is requested.
	 */
	private static final String FASC_N = "2.16.840.1.101.3.6.6";
	private static final String PRINCIPAL_NAME = "1.3.6.1.4.1.311.20.2.3";
	/**
	 * Suffixes after the entry type in a subjectAltName spec that select FASC-N or principal-name
	 * decoding.
	 */
	private static final String FASCN = "FASC-N";
	private static final String PRINCIPALNAME = "PRINCIPALNAME";
	private static final String UTF8 = "UTF-8";

	public X509CredentialExtractor() {
	}

	/**
	 * Leaves each field unchanged when its parameter is missing; any value other than "true"
	 * (ignoring case) turns validation off.
	 */
	@Override
	public ExecutionStatus initialize(PluginConfig pluginConfig) {
		super.initialize(pluginConfig);
		ExecutionStatus status = ExecutionStatus.SUCCESS;
		if (LOGGER.isLoggable(Level.FINE))
			LOGGER.log(Level.FINE, "Initializating X509ModuleExecutor");

		Object tmp = getPluginConfig().getParameter(
				"KEY_CERTIFICATE_ATTRIBUTE_TO_EXTRACT");
		if (tmp != null) {
			certificateAttributeToExtract = ((String) tmp);
		}

		String certvalidationenabled = null;
		tmp = getPluginConfig().getParameter("KEY_IS_CERT_VALIDATION_ENABLED");
		if (tmp != null) {
			certvalidationenabled = ((String) tmp);
			LOGGER.log(Level.FINE, "Is certificate validation enabled = " + certvalidationenabled);
			isCertValidationEnabled = certvalidationenabled
					.equalsIgnoreCase("true");
		}
		return status;
	}

	@Override
	public ExecutionStatus process(AuthenticationContext context) {
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.log(Level.FINE, "Inside X509 Credential Extractor plugin.");
		}

		ExecutionStatus executionResult = ExecutionStatus.ABORT;
		// Starts true so that extraction goes ahead when validation is disabled.
		boolean validationResult = true;

		String stepName = context.getStringAttribute("StepName");
		// Local copies keep per-step overrides from changing the fields shared by all calls on
		// this plugin instance.
		String certificateAttributeToExtract = this.certificateAttributeToExtract;
		boolean isCertValidationEnabled = this.isCertValidationEnabled;
		String temp = PlugInUtil.getFlowParam(stepName,
				"KEY_CERTIFICATE_ATTRIBUTE_TO_EXTRACT", context);
		if (temp != null) {
			certificateAttributeToExtract = temp;
		}
		temp = PlugInUtil.getFlowParam(stepName,
				"KEY_IS_CERT_VALIDATION_ENABLED", context);
		if (temp != null) {
			LOGGER.log(Level.FINE, "Is certificate validation enabled = " + temp);
			isCertValidationEnabled = temp.equalsIgnoreCase("true");
		}
		try {
			// Null both when KEY_CERTIFICATE is absent and when its value is not an
			// X509Certificate[].
			X509Certificate[] x509cert = getUserCertificate(context);

			if (x509cert == null) {
				LOGGER.log(Level.WARNING,
						"X509_CERTFICATE_NOT_FOUND_IN_REQUEST");
				return ExecutionStatus.FAILURE;
			}
			if (isCertValidationEnabled) {
				if (LOGGER.isLoggable(Level.FINE)) {
					LOGGER.log(Level.FINE, "Validating User Certificate");
				}
				validationResult = validateCert(x509cert);
				if (LOGGER.isLoggable(Level.FINE)) {
					LOGGER.log(Level.FINE,
							"Validating User Certificate result =" + validationResult);
				}
			}

			if (validationResult) {
				Map<String, String> userCertAttributeValue = getUserAttributesFromCertificate(x509cert, certificateAttributeToExtract);
				if (userCertAttributeValue != null) {
					Set<String> keySet = userCertAttributeValue.keySet();
					CredentialParam param = null;
					// With one spec, its value is stored twice, under KEY_USERNAME and under the
					// spec itself; "subject.CN" alone fills both KEY_USERNAME and "subject.CN"
					// with the CN. With several specs only the spec names are set.
					if (userCertAttributeValue.size() == 1) {
						String key = keySet.iterator().next();
						param = new CredentialParam();
						param.setName("KEY_USERNAME");
						param.setType("string");
						param.setValue(userCertAttributeValue.get(key));
						context.getCredential().addCredentialParam("KEY_USERNAME",
								param);

						param = new CredentialParam();
						param.setName(key);
						param.setType("string");
						param.setValue(userCertAttributeValue.get(key));
						context.getCredential().addCredentialParam(key,
								param);
					} else {
						for (String key : keySet) {
							param = new CredentialParam();
							param.setName(key);
							param.setType("string");
							param.setValue(userCertAttributeValue.get(key));
							context.getCredential().addCredentialParam(key,
									param);
						}
					}
					// Set only after every extracted value has been added to the credential.
					context.setAuthenticationClass(AccessConstants.AUTH_CLASS.CERT);
					executionResult = ExecutionStatus.SUCCESS;
				} else {
					// no attributes in cert to check with directory server
					executionResult = ExecutionStatus.FAILURE;
				}
			} else {
				executionResult = ExecutionStatus.FAILURE;
			}
			return executionResult;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,
					"X509_CERTFICATE_AUTHN_FAILED", e);
			return ExecutionStatus.ABORT;
		}
	}

	@Override
	public String getDescription() {
		return "X509CredentialExtractor Plugin";
	}

	@Override
	public Map<String, MonitoringData> getMonitoringData() {
		return Collections.emptyMap();
	}

	@Override
	public boolean getMonitoringStatus() {
		return false;
	}

	@Override
	public String getPluginName() {
		return this.getClass().getSimpleName();
	}

	@Override
	public int getRevision() {
		return 1;
	}

	@Override
	public void setMonitoringStatus(boolean status) {
	}

	// private methods
	private X509Certificate[] getUserCertificate(AuthenticationContext context)
			throws Exception {
		X509Certificate[] xcert = null;
		CredentialParam tmp = context.getCredential().getParam(
				"KEY_CERTIFICATE");
		if ((tmp != null) && (tmp.getValue() != null)) {
			Object temp = tmp.getValue();
			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.log(Level.FINE, "Certificate extracted is "
						+ temp);
			}

			if ((temp instanceof X509Certificate[])) {
				xcert = (X509Certificate[]) temp;
			}
		}
		return xcert;
	}

	/**
	 * Re-parses every certificate from its DER encoding through a standard X.509 factory, but
	 * passes only the first one to the validation module; an encoding or parsing error is thrown
	 * to process.
	 */
	private boolean validateCert(X509Certificate[] x509cert) throws Exception{
		if (x509cert == null) {
			throw new AuthenticationException(
					"X509_CERTFICATE_NOT_FOUND_IN_REQUEST");
		}
		CertificateFactory factory = CertificateFactory.getInstance("X509");
		X509Certificate[] xcert = new X509Certificate[x509cert.length];
		for (int i = 0; i < x509cert.length; i++) {
			ByteArrayInputStream is = new ByteArrayInputStream(x509cert[i]
					.getEncoded());
			xcert[i] = (X509Certificate) factory.generateCertificate(is);
		}
		CertValidationModule module = CertValidationModule.getInstance();
		boolean result = module.validate(xcert[0]);
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.log(Level.FINE, "Certificate validation result  " + result);
		}
		
		return result;
	}

	/**
	 * Splits the spec list on commas and trims each part; "subject.CN, issuer.O" gives
	 * ["subject.CN", "issuer.O"]. A trailing comma adds an empty spec that maps to null, and a
	 * repeated spec overwrites its earlier entry. Values come only from the first certificate.
	 */
	private Map<String, String> getUserAttributesFromCertificate(
			X509Certificate[] x509cert, String certificateAttributeToExtract) throws Exception {
		X509Certificate usercert = x509cert[0];
		Map<String, String> retval = new HashMap<>();
		int startIndex = 0;
		int endIndex = -1;
		List<String> stList = new ArrayList<String>();
		endIndex = certificateAttributeToExtract.indexOf(",", startIndex);
		if (endIndex != -1) {
			while (endIndex != -1) {
				stList.add(certificateAttributeToExtract.substring(startIndex, endIndex).trim());
				startIndex = endIndex + 1;
				endIndex = certificateAttributeToExtract
						.indexOf(",", startIndex);
				if (endIndex == -1) {
					stList.add(certificateAttributeToExtract.substring(startIndex).trim());
				}
			}
		} else {
			stList.add(certificateAttributeToExtract.trim());
		}
		String tempValue = null;
		for (String attribute : stList) {
			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.log(Level.FINE,
						"Attribute Name to extract from Certificate is - " + attribute);
			}
			tempValue = getCertAttribute(attribute, usercert);
			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.log(Level.FINE,
						"Attribute Value from Certificate is - " + tempValue);
			}
			retval.put(attribute, tempValue);
		}
		return retval;
	}

	/**
	 * Check order matters: exact "subject.DN" and "issuer.DN" (case-insensitive) come before the
	 * "subject.EDIPI" prefix, which comes before the general "subject." prefix. A spec matching no
	 * branch returns null.
	 */
	public String getCertAttribute(String attributeToExtract,
			X509Certificate x509cert) throws Exception {

		String retval = null;
		if (attributeToExtract.equalsIgnoreCase("subject.DN")) {
			retval = x509cert.getSubjectDN().getName();

		} else if (attributeToExtract.equalsIgnoreCase("issuer.DN")) {
			retval = x509cert.getIssuerDN().getName();

		} else if (attributeToExtract.startsWith("subject.EDIPI")) {
			String dn = x509cert.getSubjectDN().getName();
			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.log(Level.FINE, "Subject DN is - " + dn);
			}
			String attrname = "CN";
			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.log(Level.FINE,
						"Attribute Name to extract from DN is - " + attrname);
			}
			retval = getDnAttribute(dn, attrname);
			if (retval != null) {
				// Keeps the text after the last dot of the CN, so a CN of "A.B.123" gives "123"; a
				// CN without dots is returned whole.
				String edipi = retval.substring(retval.lastIndexOf(".") + 1);
				if (LOGGER.isLoggable(Level.FINE)) {
					LOGGER.log(Level.FINE, "EDIPI value is - " + edipi);
				}
				retval = edipi;
			}
		} else if (attributeToExtract.startsWith("subjectAltName")) {

			// Skipping 15 characters drops "subjectAltName." including its dot, so
			// "subjectAltName.OTHER_NAME.FASC-N" leaves "OTHER_NAME.FASC-N", giving type
			// OTHER_NAME and suffix "FASC-N". ENTRY.valueOf throws for any name that is not a
			// constant.
			String attrname = attributeToExtract.substring(attributeToExtract
					.indexOf("subjectAltName") + 15);

			ENTRY type = null;
			String attrToExt = null;
			String attrType = null;
			if (attrname.indexOf(".") > 0) {
				attrToExt = attrname.substring(attrname.indexOf(".") + 1);
				attrType = attrname.substring(0, attrname.indexOf("."));
				type = ENTRY.valueOf(attrType);
			} else {
				type = ENTRY.valueOf(attrname);
			}

			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.log(Level.FINE, "Attribute Type - " + type);
				LOGGER.log(Level.FINE, "Attribute Name - " + attrToExt);
			}
			if (attrToExt != null) {
				if (FASCN.equals(attrToExt))
					retval = getSubjectAlternatives(x509cert, type, true, false);
				else if (PRINCIPALNAME.equals(attrToExt))
					retval = getSubjectAlternatives(x509cert, type, false, true);
				else
                	retval = getSubjectAlternatives(x509cert, type, false, false);
			} else {
				// Without a suffix, an OTHER_NAME spec defaults to FASC-N decoding.
				if (ENTRY.OTHER_NAME.equals(type)){
					retval = getSubjectAlternatives(x509cert, type, true, false);
				}else{
					retval = getSubjectAlternatives(x509cert, type, false, false);
				}
			}
		} else if (attributeToExtract.startsWith("subject.")) {
			String dn = x509cert.getSubjectDN().getName();

			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.log(Level.FINE, "Subject DN is - " + dn);
			}
			// Skipping 8 characters drops "subject.", so "subject.CN" looks up "CN".
			String attrname = attributeToExtract.substring(attributeToExtract
					.indexOf("subject.") + 8);
			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.log(Level.FINE,
						"Attribute Name to extract from DN is - " + attrname);
			}
			retval = getDnAttribute(dn, attrname);
		} else if (attributeToExtract.startsWith("issuer.")) {
			String dn = x509cert.getIssuerDN().getName();
			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.log(Level.FINE, "Issuer DN is - " + dn);
			}

			// Skipping 7 characters drops "issuer.", so "issuer.O" looks up "O".
			String attrname = attributeToExtract.substring(attributeToExtract
					.indexOf("issuer.") + 7);

			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.log(Level.FINE,
						"Attribute Name to extract from DN is - " + attrname);
			}

			retval = getDnAttribute(dn, attrname);
		} else if (attributeToExtract.equalsIgnoreCase("certificate")) {

			try {
				// Builds a String from the raw DER bytes using the platform default charset; an
				// encoding failure leaves the result null.
				retval = new String(x509cert.getEncoded());
			} catch (CertificateEncodingException e) {
				if (LOGGER.isLoggable(Level.FINE)) {
					LOGGER.log(Level.FINE, "GET_CERT_ENCODED_BYTES_FAILED",
							e);
				}
			}
		}
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.log(Level.FINE,
					"Return value to match against LDAP is - " + retval);
		}
		return retval;
	}

	/**
	 * LdapName lists RDNs with index 0 as the rightmost in the DN text, so walking down from the
	 * end returns the leftmost match. For "CN=x, OU=a, OU=b" and "OU" the result is "a". A
	 * non-String value is returned in escaped string form.
	 */
	private static String getDnAttribute(String dn, String attrname)
			throws NamingException {
		List<Rdn> rdns = new LdapName(dn).getRdns();
		for (int i = rdns.size() - 1; i >= 0; i--) {
			Attribute attr = rdns.get(i).toAttributes().get(attrname);
			if (attr != null) {
				Object value = attr.get();
				return (value instanceof String) ? (String) value : Rdn.escapeValue(value);
			}
		}
		return null;
	}

	/**
	 * The numbers match the general-name type tags (0 to 8) that getSubjectAlternativeNames puts
	 * first in each entry.
	 */
	enum ENTRY {
		OTHER_NAME(0), RFC822_NAME(1), DNS_NAME(2), X400_ADDRESS(3), DIRECTORY_NAME(
				4), EDI_PARTY_NAME(5), UNIFORM_RESOURCE_IDENTIFIER(6), IP_ADDRESS(
				7), REGISTERED_ID(8);

		private int type;

		private ENTRY(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}
	}

	/**
	 * Takes the value, element 1, of every subject-alt-name entry whose Integer type equals the
	 * requested tag, then formats each by type. All results are concatenated with no separator,
	 * and the method returns an empty string when nothing matches.
	 */
	private String getSubjectAlternatives(X509Certificate cert,
			ENTRY type, boolean isFascn, boolean isPrincipalName)
			throws IOException, CertificateParsingException {
		List<Object> data = new ArrayList<>();
		Collection<List<?>> subjectAltData = cert.getSubjectAlternativeNames();
		if (subjectAltData != null) {
			for (List<?> entry : subjectAltData) {
				for (Object subentry : entry) {
					if ((subentry != null)
							&& ((subentry instanceof Integer))
							&& (((Integer) subentry).intValue() == type
									.getType())) {
						Object val = entry.get(1);
						data.add(val);
					}
				}
			}
		}
		StringBuilder finalOutput = new StringBuilder();
		if ((data != null) && (type != null))
			for (Object subEntry : data) {

				switch (type) {
				case OTHER_NAME:
					// Each otherName is parsed from its DER bytes; its value is appended only if
					// its OID matches the requested form, so with both flags false nothing is
					// appended.
					if ((subEntry == null) || (!(subEntry instanceof byte[]))) {
						break;
					}
					OtherName oName = new OtherName(new DerValue(
							(byte[]) subEntry));
					if ((isFascn) && (FASC_N.equals(oName.getOID().toString()))) {
						String fascn = PlugInUtil.byteToDecimalFASCN(oName.getNameValue());
						if (LOGGER.isLoggable(Level.FINE))
							LOGGER.log(Level.FINE, "FACS-N number - " + fascn);

						// Strips separators from the decoded FASC-N; a string such as "[12-3]"
						// becomes "123".
						fascn = fascn.replace("-", "");
						fascn = fascn.replace("[", "");
						fascn = fascn.replace("]", "");
						if (LOGGER.isLoggable(Level.FINE))
							LOGGER.log(Level.FINE, "FACS-N number to verify against LDAP - " + fascn);

						finalOutput.append(fascn);
					}

					if ((isPrincipalName)
							&& (PRINCIPAL_NAME.equals(oName.getOID().toString()))) {
						byte[] tmp = oName.getNameValue();
						String principalName = "";
						if (tmp != null)
							principalName = removeNonUtf8CompliantCharacters(tmp).trim();
						if (LOGGER.isLoggable(Level.FINE)) {
							LOGGER.log(Level.FINE, "PrincipalName to verify against LDAP - " + principalName);
						}
						finalOutput.append(principalName);
					}
					break;
				case RFC822_NAME:
					if ((subEntry == null) || (!(subEntry instanceof String))) {
						break;
					}
					RFC822Name rfcName = new RFC822Name((String) subEntry);
					finalOutput.append(rfcName.getName());
					break;
				case DNS_NAME:
					if (subEntry != null) {
						DNSName dnsName = new DNSName((String) subEntry);
						finalOutput.append(dnsName.getName());
					}
					break;
				case X400_ADDRESS:
					if (subEntry != null) {
						finalOutput.append(
								new String((byte[]) subEntry,
										UTF8));
					}
					break;
				case DIRECTORY_NAME:
					if (subEntry != null) {
						String dirName = (String) subEntry;
						finalOutput.append(dirName);
					}
					break;
				case EDI_PARTY_NAME:
					if (subEntry != null) {
						EDIPartyName pName = new EDIPartyName(
								(String) subEntry);
						finalOutput.append(pName.getPartyName());
					}
					break;
				case UNIFORM_RESOURCE_IDENTIFIER:
					if (subEntry != null) {
						URIName uriName = new URIName((String) subEntry);
						finalOutput.append(uriName.getURI().toString());
					}
					break;
				case IP_ADDRESS:
					if (subEntry != null) {
						IPAddressName ipAddress = new IPAddressName(
								(String) subEntry);
						finalOutput.append(new String(ipAddress.getBytes(),
								UTF8));
					}
					break;
				case REGISTERED_ID:
					if ((subEntry == null) || (!(subEntry instanceof byte[]))) {
						break;
					}

					oName = new OtherName(new DerValue((byte[]) subEntry));

					finalOutput.append(oName.getOID().toString());
				}

			}
		return finalOutput.toString();
	}
	/**
	 * Overwrites the given array in place and builds the result with the platform default charset;
	 * null input returns null.
	 */
	private static String removeNonUtf8CompliantCharacters( byte[] byteArr )
	{
		if(null == byteArr)
		{
			return null;
		}
		for(int i=0; i<byteArr.length;i++){ 
			byte ch= byteArr[i]; 
			// replace control characters other than tab, newline and carriage return,
			// and (since bytes are signed) every non-ASCII byte, with a space
			if ((ch < 0x20 || ch >= 0xFD) && 
				ch != '\t' && ch != '\n' && 
    			ch != '\r')  
			{ 
				byteArr[i]=' '; 
			} 
		} 
		return new String(byteArr);
	}
}
