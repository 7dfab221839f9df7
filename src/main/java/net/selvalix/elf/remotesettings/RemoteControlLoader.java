/*
 * Decides when to fetch remote settings and stores what comes back. tryLoadRemoteInfo reads the
 * JSON held in Settings and takes the URL and interval from it, or defaults if they can't be used.
 * If more than that interval has passed since the last request, it builds a query URL and starts
 * an HttpDownloader, with this object as the callback. A successful response records the request
 * time and replaces the stored JSON only if Gson can parse it. The stored JSON is therefore both
 * the result of one run and the source of the next run's URL and interval.
 */
package net.selvalix.elf.remotesettings;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;

import java.util.Locale;

import okhttp3.HttpUrl;

import static net.selvalix.common.DateUtilsKt.HOUR;

import net.selvalix.common.HttpDownloader;
import net.selvalix.elf.main.AppGlobalFlags;
import net.selvalix.elf.main.Settings;
import net.selvalix.elf.remotesettings.RemoteControlInfo.RemoteControlData;

public class RemoteControlLoader implements HttpDownloader.DownloadResultCallback
{
	/**
	 * Holds both the stored settings JSON and the time of the last download request.
	 */
	private final Settings settings;
	private final Activity activity;

	private HttpDownloader httpDownloader;

	public RemoteControlLoader(Activity activity, Settings settings)
	{
		this.activity = activity;
		this.settings = settings;
	}

	/**
	 * Returns "" rather than null on any failure, so the query parameter never reads "null".
	 */
	private String getApkVersionName()
	{
		String apkVersionName = "";
		try
		{
			PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			apkVersionName = packageInfo.versionName;
			if(apkVersionName == null)
			{
				apkVersionName = "";
			}
		}
		catch (Exception e)
		{
			apkVersionName = "";
		}
		return apkVersionName;
	}

	/**
	 * If the telephony service is missing, the null cast throws inside the try and "" is returned.
	 */
	private String getCountryCode()
	{
		String countryCode = "";
		try
		{
			TelephonyManager tm = (TelephonyManager) activity.getSystemService(Activity.TELEPHONY_SERVICE);
			countryCode = tm.getNetworkCountryIso();
			if(countryCode == null)
			{
				countryCode = "";
			}
		}
		catch (Exception e)
		{
			countryCode = "";
		}
		return countryCode;
	}

	private String getLanguage()
	{
		String language = "";
		try
		{
			language = Locale.getDefault().getLanguage();
			if(language == null)
			{
				language = "";
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			language = "";
		}
		return language;
	}

	/**
	 * Errors are printed and swallowed, so a malformed response leaves the previously stored JSON
	 * in place.
	 */
	private void parseAndStoreIfSuccessful(String jsonString)
	{
		try
		{
			// Parsing only checks that the JSON is valid before it is stored
			Gson gson = new Gson();
			gson.fromJson(jsonString, RemoteControlData.class);
			storeNewRemoteCommands(jsonString);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void storeNewRemoteCommands(String jsonString)
	{
		settings.setRemoteCommand(jsonString);
	}

	private static class UrlAndInterval
	{
		private static final String DEFAULT_REMOTE_URL = "http://fernlight.example/remote";
		private static final int DEFAULT_INTERVAL_HOURS = 1;

		public String remoteUrl;
		public int intervalHours;
	}

	/**
	 * A null or one-character stored string goes straight to the defaults. Otherwise any failure
	 * in the try falls through to the defaults below: bad JSON, a rejected URL, or an
	 * intervalHours that is null or not an integer.
	 */
	private UrlAndInterval tryToGetRemoteSettings()
	{
		final UrlAndInterval urlAndInterval;
		final String jsonString = settings.getRemoteCommand();
		if (jsonString != null && jsonString.length() > 1)
		{
			urlAndInterval = null;

			try
			{
				Gson gson = new Gson();
				RemoteControlData remoteControlData = gson.fromJson(jsonString, RemoteControlData.class);
				UrlAndInterval toReturn = new UrlAndInterval();
				if(isValidRemoteSettingsUrl(remoteControlData.remoteUrl))
				{
					toReturn.remoteUrl = remoteControlData.remoteUrl;
				}
				else
				{
					throw new RuntimeException("bad url for remote settings:" + remoteControlData.remoteUrl);
				}
				// "6" gives 6, while "1.5" or null throws NumberFormatException and is caught.
				toReturn.intervalHours = Integer.valueOf(remoteControlData.intervalHours);
				return toReturn;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			urlAndInterval = null;
		}
		if(urlAndInterval == null)
		{
			UrlAndInterval toReturn = new UrlAndInterval();
			toReturn.remoteUrl = UrlAndInterval.DEFAULT_REMOTE_URL;
			toReturn.intervalHours = UrlAndInterval.DEFAULT_INTERVAL_HOURS;
			return toReturn;
		}
		return urlAndInterval;
	}

	public boolean isValidRemoteSettingsUrl(String ploohsUrl)
	{
		String http = "http://";
		// The host, as HttpDownloader's client reads it, must be the default's own host: a host that
		// merely contains "fernlight" is refused.
		HttpUrl url = HttpUrl.parse(ploohsUrl);
		if(ploohsUrl.startsWith(http) && url != null && url.host().equals(HttpUrl.parse(UrlAndInterval.DEFAULT_REMOTE_URL).host()) && ploohsUrl.contains("remote"))
		{
			return true;
		}
		return false;
	}



	public void makeUrlAndDownloadSettings(UrlAndInterval urlAndInterval, String userId)
	{
		final String la2 = getLanguage();
		final String cc = getCountryCode();
		final String apkVersionName = getApkVersionName();

		String url = urlAndInterval.remoteUrl
				+ "?v=" + RemoteControlInfo.currentVersion
				+ "&user=" + userId
				+ "&monet=" + AppGlobalFlags.monetizationType.name()
				+ "&platform="+ AppGlobalFlags.currentTargetPlatform.name()
				+ "&la2=" + la2
				+ "&cc=" + cc
				+ "&apkVersionName=" + apkVersionName;

		// The full URL with its parameters is checked again; if it is rejected, the bare default
		// URL is fetched with no parameters at all.
		if(!isValidRemoteSettingsUrl(url))
		{
			url = UrlAndInterval.DEFAULT_REMOTE_URL;
		}

		httpDownloader = new HttpDownloader(url, this);
		httpDownloader.startDownload();
	}
	
	@Override
	public void onDownloadFailed()
	{
	}

	@Override
	public void onDownloadSuccessFull(String result)
	{
		// The time is stored before parsing, so even an unparseable response starts a new wait.
		settings.storeLastDownloadRequestTime();
		parseAndStoreIfSuccessful(result);
	}

	public void tryLoadRemoteInfo(String userId)
	{
		UrlAndInterval urlAndInterval = tryToGetRemoteSettings();
		// A null userId becomes the text "null" in the query.
		String userIdString = String.valueOf(userId);
		final int hoursWait = urlAndInterval.intervalHours;
		// Integer division floors the quotient, and the test is strict: with intervalHours 1 the
		// quotient must reach 2, so at least two HOUR lengths must have passed.
		if ((System.currentTimeMillis() - settings.getLastRemoteSettingsDowloadRequestTime()) / HOUR > hoursWait)
		{
			makeUrlAndDownloadSettings(urlAndInterval, userIdString);
		}
	}
}
