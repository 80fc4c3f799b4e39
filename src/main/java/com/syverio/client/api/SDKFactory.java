/*
 * Bootstraps the SDK's plug-in code. load seeds and refreshes private directories from the assets,
 * decrypts them, then builds DexClassLoaders for the channel and data packages. It instantiates
 * the implementation classes by name into static fields read by the getters, falling back to this
 * class's loader or leaving null. Each dex load sets a saved flag, so the next load first deletes
 * the optimized-output directory. load ends by starting a hot-update handler thread and
 * initialising the message handler.
 */
package com.syverio.client.api;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.syverio.client.api.update.HotUpdate;
import com.syverio.client.api.utils.XGHelpUtils;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.inner.XGChannel;
import com.syverio.client.inner.XGDataMonitor;
import com.syverio.client.inner.XGFeedback;
import com.syverio.client.inner.XGShare;
import com.syverio.client.inner.event.XGEventBus;
import com.syverio.client.inner.event.type.system.XGApkLoaderEvent;
import com.syverio.client.message.api.MessageHandler;

import dalvik.system.BaseDexClassLoader;
import dalvik.system.DexClassLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class SDKFactory {

	private static String dataVersion = null;
	private static String loadFileApkName = null;
	/**
	 * All four instances are null until load runs, and stay null if their class is missing, not of
	 * the expected type, or cannot be constructed.
	 */
	private static XGChannel sSDK = null;
	private static XGDataMonitor sDataMonitor = null;
	private static HotUpdate.MyHandler myHandler = null;
	private static HandlerThread handlerThread = null;
	private static XGShare sShareMonitor = null;

	private static XGFeedback sXGFeedback = null;

	public static XGChannel getSDK() {
		return sSDK;
	}

	public static XGDataMonitor getDataMonitor() {
		return sDataMonitor;
	}

	public static XGShare getXGShareMonitor() {
		return sShareMonitor;
	}

	public static XGFeedback getXGFeedback() {
		return sXGFeedback;
	}

	public static void load(Context context) {
		// 第一步，删除过期的.opt文件夹
		if (XGHelpUtils.getOptAppName(context)) {
			// The flag is true when a previous run loaded dex files, so stale optimized output is
			// removed and the flag reset before new loaders write there.
			deleteDir(context.getDir("syverio-opt", Context.MODE_PRIVATE));
			XGHelpUtils.saveOptAppName(context, false);
		}

		// A first run, with no files in the private syverio-pwd directory, seeds it from the
		// assets.
		if (!XGHelpUtils.isContainFile(context, "syverio-pwd")) {
			HotUpdate.copyFileFromAsserts(context);
		}
		// 第二步，从本地获取配置信息
		XGInfo.loadFromLocalConfig(context);
		// 第三步，判断xgsdk-pwd里的文件与assets中的谁新
		if (XGHelpUtils.compare(XGInfo.loadFromAssertGetBuildNumber(context),
				XGInfo.getXGBuildNumber()) > 0) {
			// Assets carrying a higher build number than the stored config replace the stored copy
			// entirely, and their config is then loaded in place of the local one.
			deleteDir(context.getDir("syverio-pwd", Context.MODE_PRIVATE));
			HotUpdate.copyFileFromAsserts(context);
			XGInfo.loadFromAssertConfig(context);
		}
		// 第四步，解密xgsdk-pwd里加密的文件
		HotUpdate.deCryptPwdDir(context);

		ClassLoader clazLoaderChannel = getSYVERIOClassLoader(context, "channel");
		if (clazLoaderChannel == null) {
			clazLoaderChannel = SDKFactory.class.getClassLoader();
		}

		ClassLoader clazLoaderData = getSYVERIOClassLoader(context, "data");
		if (clazLoaderData == null) {
			clazLoaderData = SDKFactory.class.getClassLoader();
		}

		ClassLoader clazLoader = SDKFactory.class.getClassLoader();

		sDataMonitor = loadClass(clazLoaderData,
				"com.syverio.client.data.XGDataAgent", XGDataMonitor.class);
		sSDK = loadClass(clazLoaderChannel,
				"com.syverio.client.impl.XGChannelImpl", XGChannel.class);
		sShareMonitor = loadClass(clazLoader,
				"com.syverio.xgshare.client.XGShareFactory", XGShare.class);

		sXGFeedback = loadClass(clazLoader,
				"com.kingsoft.xg.tako.XGFeedBackFactory", XGFeedback.class);

		// The data package's version is read from a static field; without one it defaults to "0.0"
		// before being handed to the hot-update code.
		Object version = XGHelpUtils.loadFieldClass(clazLoaderData,
				"com.syverio.client.data.XGDataAgent", "XGDATA_VERSION");

		if (version != null) {
			dataVersion = version.toString();
		} else {
			dataVersion = "0.0";
		}

		HotUpdate.setDataVersion(dataVersion);
		XGLog.d("The dataVersion  is-->" + dataVersion);

		if (sSDK != null) {
			XGInfo.setChannelId(sSDK.getChannelId());
			XGLog.i("*************find channel class com.syverio.client.impl.XGChannelImpl, channel is "
					+ XGInfo.getChannelId());
		}

		HotUpdate.deleteSyverioFile(context);

		if (sDataMonitor != null)
			XGLog.i("*************find data class com.syverio.client.data.XGDataAgent");

		// 实例化HandlerThread，供热更新使用
		handlerThread = new HandlerThread("hotUpdate");
		// The thread must be started before getLooper, which waits for the looper to exist;
		// message 1 is then queued to the hot-update handler on that thread.
		handlerThread.start();
		Looper looper = handlerThread.getLooper();
		myHandler = new HotUpdate.MyHandler(context, looper);
		HotUpdate.setHandler(myHandler);

		myHandler.sendEmptyMessage(1);
		
		MessageHandler.getInstance().init(clazLoader);

	}

	/**
	 * 根据class名称和classLoader createNewInstance并cast，最后返回class的instance
	 * 
	 * @return 加载失败时，return null
	 */
	private static <T> T loadClass(ClassLoader loader,
			String clazzName, Class<T> claz) {
		T o = null;
		try {
			if (loader != null) {
				Class<?> c = loader.loadClass(clazzName);
				// The isAssignableFrom check means a class that is not a claz subtype yields null
				// rather than an instance of the wrong type.
				if (claz.isAssignableFrom(c)) {
					o = (T) c.newInstance();
				}
			}
		} catch (ClassNotFoundException e) {
			XGLog.w("can not find class " + clazzName);
		} catch (Exception e) {
			XGLog.e("can not create instance for class " + clazzName, e);
		}
		return o;
	}

	private static DexClassLoader getSYVERIOClassLoader(Context context,
			String type) {

		// Only the types channel and data are accepted, and only when a non-empty package name is
		// stored for them; the name is kept in the static loadFileApkName.
		if ("channel".equals(type)
				&& !"".equals(XGHelpUtils.getAppName(context, "channel"))) {
			loadFileApkName = XGHelpUtils.getAppName(context, "channel");
		} else if ("data".equals(type)
				&& !"".equals(XGHelpUtils.getAppName(context, "data"))) {
			loadFileApkName = XGHelpUtils.getAppName(context, "data");
		} else {
			return null;
		}

		return createClassLoader(context, loadFileApkName);
	}

	/**
	 * create ClassLoader from syverio impl jar file
	 * <p/>
	 * opt文件夹放在私有目录
	 */
	private static DexClassLoader createClassLoader(Context context,
			String apkFileName) {
		// The package file is looked up by name in the private syverio directory; its optimized
		// output goes to syverio-opt, the directory load clears on the next start.
		File implJarFile = new File(context.getDir("syverio",
				Context.MODE_PRIVATE), apkFileName);
		File optimizedDexOutputPath = context.getDir("syverio-opt",
				Context.MODE_PRIVATE);
		DexClassLoader loader = loadDex(context,
				implJarFile.getAbsolutePath(),
				optimizedDexOutputPath.getAbsolutePath());
		return loader;
	}

	private static DexClassLoader loadDex(Context context, String dexAbsPath,
			String optDexOutputDirAbsPath) {
		// The parent is this class's loader, so classes it already sees are resolved there before
		// the package; no native library path is given.
		DexClassLoader dexClassLoader = new DexClassLoader(dexAbsPath,
				optDexOutputDirAbsPath, null, SDKFactory.class.getClassLoader());
		XGLog.i("load apk from " + dexAbsPath);
		// Marking the optimized directory as used makes the next load delete it; the posted event
		// hands the new loader to any listeners.
		XGHelpUtils.saveOptAppName(context, true);
		XGEventBus.instance().post(
				new XGApkLoaderEvent(dexAbsPath, optDexOutputDirAbsPath,
						dexClassLoader, context));
		return dexClassLoader;
	}

	private static Map<String, BaseDexClassLoader> loadApkInXGDir(
			final Context context) {
		File xgDir = context.getDir("syverio", Context.MODE_PRIVATE);
		if (!xgDir.isDirectory()) {
			XGLog.e("xg dir is not dir, check permission in manifest");
		}
		if (!xgDir.canRead()) {
			XGLog.e("xg dir is can not read, check permission in manifest");
		}
		File optDexOutputDir = context.getDir("syverio-opt",
				Context.MODE_PRIVATE);

		// Directories pass the filter but the walk below skips them, since it is called without
		// recursion; .apk files pass when the whitelist allows them, and all other files are
		// dropped.
		FileFilter xgLoadDexFilter = new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				if (!pathname.isFile()) {
					// allow directory pass the filter to walk in
					return true;
				} else if (pathname.getName().endsWith(".apk")) {
					return checkInXGWhilteList(pathname);
				}
				return false;
			}

			private boolean checkInXGWhilteList(File file) {
				String apkWhilteList = XGHelpUtils.getAppName(context,
						"syverio-apk-whilte-list");
				// The whitelist is semicolon-separated regular expressions matched against the
				// whole file name, so game_.*\.apk accepts game_v2.apk; an empty list accepts
				// every .apk.
				if (!TextUtils.isEmpty(apkWhilteList)) {
					String fileName = file.getName();
					String[] rules = apkWhilteList.split(";");
					for (String rule : rules) {
						if (fileName.matches(rule)) {
							return true;
						}
					}
					return false;
				} else {
					return true;
				}
			}
		};

		Map<String, BaseDexClassLoader> map = null;
		try {
			map = loadApkWalkInDir(context, xgDir,
					optDexOutputDir.getAbsolutePath(), false, xgLoadDexFilter);
		} catch (Throwable t) {
			XGLog.e("load apk in xg dir error!", t);
		}
		return map;
	}

	private static Map<String, BaseDexClassLoader> loadApkWalkInDir(
			Context context, File rootDir, String optDexOutputAbsDir,
			boolean recursion, FileFilter loadFilter) {
		Map<String, BaseDexClassLoader> result = null;
		// A root that is not a readable directory yields null rather than an empty map.
		if (rootDir.isDirectory() && rootDir.canRead()) {
			result = new HashMap<String, BaseDexClassLoader>();
		} else {
			return result;
		}
		File[] files = rootDir.listFiles(loadFilter);
		for (File file : files) {
			if (file.isDirectory()) {
				if (recursion) {
					Map<String, BaseDexClassLoader> r = loadApkWalkInDir(
							context, file, optDexOutputAbsDir, recursion,
							loadFilter);
					if (r != null) {
						result.putAll(r);
					}
				}
			} else {
				BaseDexClassLoader dexClassLoader = loadDex(context,
						file.getAbsolutePath(), optDexOutputAbsDir);
				if (dexClassLoader != null) {
					result.put(file.getAbsolutePath(), dexClassLoader);
				}
			}
		}
		return result;
	}

	private static void deleteDir(File dir) {
		File[] files = dir.listFiles();
		// Depth-first: files are deleted, subdirectories are emptied recursively, and only then is
		// the directory itself removed, since a non-empty directory cannot be deleted.
		for (File file : files) {
			if (file.getName().equals(".") || file.getName().equals("..")) {
				// skip
			} else {
				if (file.isFile()) {
					file.delete();
				}
				if (file.isDirectory()) {
					deleteDir(file);
				}
			}
		}
		dir.delete();
	}

	public static boolean copyFromAssets(Context context, String jarName,
			File dest) {
		boolean success = false;
		final int BUF_SIZE = 8192;
		OutputStream output = null;
		BufferedInputStream bis = null;
		try {
			bis = new BufferedInputStream(context.getAssets().open(jarName));
			output = new BufferedOutputStream(new FileOutputStream(dest));
			byte[] buf = new byte[BUF_SIZE];
			int len;
			while ((len = bis.read(buf, 0, BUF_SIZE)) > 0) {
				output.write(buf, 0, len);
			}
			output.close();
			bis.close();
			success = true;
		} catch (IOException e) {
			XGLog.e("can not find " + jarName + " from assets");
			if (output != null) {
				try {
					output.close();
				} catch (IOException ioe) {
					XGLog.e("error in close stream", ioe);
				}
			}
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException ioe) {
					XGLog.e("error in close stream", ioe);
				}
			}
		}
		return success;
	}
}
