/*
 * Collects license fields as a parser sets them, then decides in verify whether the license may
 * run. Most setters append their value to raw, whose text plus licenseKey must checksum to
 * licenseId. verify then checks expiry, licensed hostnames and, for OEM licenses with a public
 * key, a same-host servlet call. It records a message in errorMessage, publishes the result to
 * static fields of TabPanel, and throws LicenseException on failure.
 */
package com.bratano.html;

import com.bratano.config.AppletHost;
import com.bratano.ui.TabPanel;
import com.jw.util.TextUtils;

import java.math.BigInteger;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Random;
import java.util.Vector;

/***
 * A class encapsulating the contents of a license file
 */
public class License
	{
	/*
	 *	Instance Variables
	 */
	String	product				;
	String	version				;
	String	licenseType			;
	String	nrOfUsers			;
	String	licensedFor			;
	String	serialNumber		;
	String	expirationDate		;
	String	maintenanceExpirationDate;
	String	licenseKey			;
	String	licenseId			;
	String	publicKey			;
	String servletUrl			;
	String oemUrl				;
	String randomNumber;

	Vector	hostnames			;
	Vector	conditions			;
	/**
	 * Holds signed field values concatenated without separators, in the order their setters run;
	 * version, licenseKey and licenseId never enter it, and toString returns it.
	 */
	StringBuffer	raw = new StringBuffer()		;
	
	boolean	labelled = true;
	
	/**
	 * Counts calls to the type, user-count, licensed-for, serial, expiry, maintenance-expiry and
	 * condition setters only.
	 */
	int			tagCount			;
	
	String errorMessage;
	
	public String getRandomNumber()
	{
		return randomNumber;
	}
	
	public void setServletUrl (String url)
	{
		servletUrl = url;
		raw.append (servletUrl);
	}

	protected void setLicenseType(String str)
	{
		tagCount++;
		licenseType = str;		
		raw.append(str);
		// Publishes the edition to TabPanel as soon as it is parsed, before verify runs.
		TabPanel.edition = licenseType;
	}
	
	public String getLicenseType()
	{
		return licenseType;
	}

	public String getServletUrl()
	{
		return servletUrl;
	}
	
	public boolean hasHostname(String str)
	{
		return hostnames.contains(str);
	}
	
	protected void setMaintenanceExpirationDate(String str)
	{
		tagCount++;
		maintenanceExpirationDate = str;
		raw.append(str);
	}
	
	public String getMaintenanceExpirationDate()
	{
		return maintenanceExpirationDate;
	}
	
	protected void setLabelled(boolean flag)
	{
		labelled = flag;
		if(!labelled) raw.append("nolabel");
	}
	
	public boolean isLabelled()
	{
		return labelled;
	}
	
	protected void setVersion(String str)
	{
		version = str;
	}
	
	public String getVersion()
	{
		return version;
	}
	
	protected void setExpirationDate(String date)
	{
		tagCount++;
		expirationDate = date;
		raw.append(date);	
	}
	
	public String getExpirationDate()
	{
		return expirationDate;
	}
	
	/**
	 * Reads the bytes as one big-endian two's-complement number, writes it in hex and adds up the
	 * digit values; a leading minus sign matches no case and is skipped. For example, "A" is byte
	 * 0x41, hex "41", so the result is "5".
	 */
	private String checksum (String str) {
		BigInteger bigInteger = new BigInteger (str.getBytes());
		String bigIntegerString = bigInteger.toString(16).toLowerCase();
		char[] chs = bigIntegerString.toCharArray();
		int s = 0;
		
		for (int i = 0 ; i < chs.length ; i++) {
			switch (chs[i]) {
				case '0' : s += 0;
						   break;
				case '1' : s += 1;
						   break;
				case '2' : s += 2;
						   break;
				case '3' : s += 3;
						   break;
				case '4' : s += 4;
						   break;
				case '5' : s += 5;
						   break;
				case '6' : s += 6;
						   break;
				case '7' : s += 7;
						   break;
				case '8' : s += 8;
						   break;
				case '9' : s += 9;
						   break;
				case 'a' : s += 10;
						   break;
				case 'b' : s += 11;
						   break;
				case 'c' : s += 12;
						   break;
				case 'd' : s += 13;
						   break;
				case 'e' : s += 14;
						   break;
				case 'f' : s += 15;
						   break;
			}
		}
		
		return s+"";
	}
	
	protected void setSerialNumber(String number)
	{
		tagCount++;
		serialNumber = number;
		raw.append(serialNumber);	
	}
	
	public String getSerialNumber()
	{
		return serialNumber;
	}

	public int getCount()
	{
		return tagCount;
	}

	protected void setLicenseId(String str)
	{
		licenseId = str;
	}
	
	public String getLicenseId()
	{
		return licenseId;
	}
	
	public String getErrorMessage()
	{
		return errorMessage;
	}

	protected boolean sameHost(URL bodyUrl, URL servletUrl)
	{
		String bodyHost	 = bodyUrl.getHost();
		String servletHost =servletUrl.getHost();
		
		if((bodyHost.length() ==0 && servletHost.length() ==0) ||
		   (bodyHost.equalsIgnoreCase("localhost") && servletHost.equalsIgnoreCase("localhost")) ||
		   (bodyHost.equalsIgnoreCase("127.0.0.1") && servletHost.equalsIgnoreCase("127.0.0.1")))
		{
			return true;
		}
		return false;
	}
	
	public void setErrorMessage (String errorMessage) {
		this.errorMessage = errorMessage;
	}
	
	public void verify(AppletHost host, URL docBase, URL codeBase) throws LicenseException	// throw exception if data is invalid OR if license is expired
	{
		
		// Checked before anything else: a wrong product name or an id not matching the checksum
		// zeroes remainingDays and throws at once.
		if (!getProduct().equals("edit-on Pro") || !licenseId.equals(checksum(raw.toString()+licenseKey))) {
			TabPanel.remainingDays = new Integer(0);
			errorMessage = "The license key is invalid.";
			throw new LicenseException("verify error");
		}
		
		boolean	okSoFar		=true;
		boolean ok = true;
		
		if (expirationDate != null && expirationDate.length() != 0) {
			try
			{
				// The expiry must be MM/dd/yyyy; a parse failure is reported the same way as an
				// expired license.
				SimpleDateFormat formatter = (SimpleDateFormat)DateFormat.getDateInstance(); 
				formatter.applyPattern("MM/dd/yyyy");
				Date d = formatter.parse(getExpirationDate());
				Calendar cupter = new GregorianCalendar();
				cupter.setTime (d);
				GregorianCalendar today = new GregorianCalendar();
				// The date parses to midnight at the start of the expiry day, so comparing it with
				// now minus one day keeps the license valid through that whole day.
				today.add (Calendar.DATE, -1);	 
	
				okSoFar = today.before(cupter);
				ok = okSoFar;
			
				if (!okSoFar) errorMessage = "The time limited license is expired.";
			}
			catch (Exception ex)
			{
				errorMessage = "The time limited license is expired.";
				okSoFar = false;
				ok = false;
			}
		}

		// Runs only when hostnames were listed and page and code are not both local;
		// Vector.contains is case-sensitive, so listed names must be lower case to match the
		// lowered docBase host.
		if (okSoFar && !hostnames.isEmpty() && !sameHost(docBase, codeBase)) {
			String	working =docBase.getHost().toLowerCase();

			ok = hasHostname(working);
			
			if (!ok) errorMessage = "This software is not licensed for use from " + working;
		}
		
		// A license with neither hostnames nor an expiry date is rejected unless it is OEM and
		// carries a public key.
		if (okSoFar && hostnames.isEmpty() && (expirationDate == null || expirationDate.length() == 0) && 
			(!licenseType.equalsIgnoreCase("OEM") || publicKey == null)) {
			ok = false;
			errorMessage = "This license file is illegal.";
		}
		
		if (okSoFar && licenseType.equalsIgnoreCase("OEM") && publicKey != null) 
		{
			try
			{
				// The random value goes out as a query parameter and is kept for getRandomNumber;
				// the servlet path resolves against docBase, optionally prefixed by the
				// OEMSERVLETPATH parameter, and must stay on docBase's host.
				Random random = new Random (System.currentTimeMillis());
				randomNumber = random.nextInt()+"";
				String oemservletpath = host.getApplet().getParameter("OEMSERVLETPATH");
				URL oemurl;
				
				if (oemservletpath != null) oemurl = new URL (docBase, oemservletpath + servletUrl);
				else oemurl = new URL (docBase, servletUrl);

				if (!oemurl.getHost().equals(docBase.getHost())) throw new Exception();

				// The reply text is kept in oemUrl; any failure building or loading the URL marks
				// the license invalid.
				oemUrl = TextUtils.loadText(host, oemurl.toString() + "?randomnumber=" + randomNumber);
			}
			catch (Exception ex)
			{
				errorMessage = "The OEM license check is failed.";
				ok = false;
			}
		}

		TabPanel.remainingDays = new Integer(ok ? 1 : 0);

		if (!ok) throw new LicenseException(errorMessage);
	}
	
	public String getProduct()
	{
		return product;
	}
	
	protected void setProduct(String str)
	{
		product = str;
		raw.append(str);
	}
	
	protected void addCondition(String str)
	{
		tagCount++;
		conditions.addElement(str);
		raw.append(str);
	}
	
	public String toString()
	{
		return raw.toString();
	}
	
	/*
	 * constructors
	 */
	public License()
	{
		hostnames = new Vector();
		conditions =new Vector();
		tagCount =0;
	}
	
	public String getOemUrl()
	{
		return oemUrl;
	}

	protected void addHostname(String str)
	{
		hostnames.addElement(str);	
		raw.append(str);	
	}
	
	protected void setLicenseKey(String key)
	{
		licenseKey = key;
	}
	
	public String getLicenseKey()
	{
		return licenseKey;
	}
	
	protected void setLicensedFor(String str)
	{
		tagCount++;
		licensedFor = str;	
		raw.append(str);	
	}
	
	protected void setNrOfUsers(String number)
	{

		tagCount++;
		nrOfUsers = number;	
		raw.append(number);	
	}
	
	public String getNrOfUsers()
	{
		return nrOfUsers;
	}
	
	public String getLicensedFor()
	{
		return licensedFor;
	}
	
	public Vector getConditions()
	{
		return conditions;
	}
	
	public void setPublicKey(String key)
	{
		publicKey = key;
		raw.append(publicKey);
	}
	
	public String getPublicKey()
	{
		return publicKey;
	}
	
	public Vector getHostnames()
	{
		return hostnames;
	}
}
