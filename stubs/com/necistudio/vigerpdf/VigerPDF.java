package com.necistudio.vigerpdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;

import com.necistudio.vigerpdf.manage.OnResultListener;
import com.necistudio.vigerpdf.manage.RenderingPDFNetwork;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for VigerPDF (a JitPack library with a native renderer, not served). It downloads the
 * URL for real (HttpURLConnection) into the cache folder, tells a context that implements
 * RenderingPDFNetwork.PdfFilePath where the file is, counts the pages in the file and gives one
 * plain page bitmap (white, with its page number) per page. It draws no page content. Results
 * arrive on the main thread.
 */
public class VigerPDF {

	private static final Pattern PAGES_COUNT = Pattern.compile("/Type\\s*/Pages\\b[^>]*?/Count\\s+(\\d+)|/Count\\s+(\\d+)[^>]*?/Type\\s*/Pages\\b");
	private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

	private final Context context;
	private final String url;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public VigerPDF(Context context, String url) {
		this.context = context;
		this.url = url;
	}

	public void initFromFile(final OnResultListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final File file = download(listener);
					final int pages = countPages(file);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (context instanceof RenderingPDFNetwork.PdfFilePath)
								((RenderingPDFNetwork.PdfFilePath) context).getFilePath(file.getAbsolutePath(), file);
							for (int page = 1; page <= pages; page++)
								listener.resultData(pageBitmap(page, pages));
						}
					});
				} catch (final IOException e) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.failed(e);
						}
					});
				}
			}
		}, "VigerPDF").start();
	}

	private File download(final OnResultListener listener) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(30000);
		connection.setReadTimeout(30000);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			String name = new File(new URL(url).getPath()).getName();
			File file = new File(context.getCacheDir(), name.endsWith(".pdf") ? name : name + ".pdf");
			long total = connection.getContentLength(), done = 0;
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				for (int read; (read = in.read(buffer)) != -1; done += read) {
					out.write(buffer, 0, read);
					if (total > 0) {
						final int percent = (int) ((done + read) * 100 / total);
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								listener.progressData(percent);
							}
						});
					}
				}
			} finally {
				out.close();
				in.close();
			}
			return file;
		} finally {
			connection.disconnect();
		}
	}

	/** The /Count of the root page tree (the largest one), else the number of page objects. */
	static int countPages(File file) throws IOException {
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
		if (!text.startsWith("%PDF"))
			throw new IOException("Not a PDF file: " + file.getName());
		int count = 0;
		Matcher matcher = PAGES_COUNT.matcher(text);
		while (matcher.find())
			count = Math.max(count, Integer.parseInt(matcher.group(1) != null ? matcher.group(1) : matcher.group(2)));
		if (count == 0) {
			matcher = PAGE.matcher(text);
			while (matcher.find())
				count++;
		}
		if (count == 0)
			throw new IOException("No pages found in " + file.getName());
		return count;
	}

	private Bitmap pageBitmap(int page, int pages) {
		Bitmap bitmap = Bitmap.createBitmap(595, 842, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(32);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(page + " / " + pages, 595 / 2f, 842 / 2f, paint);
		return bitmap;
	}
}
