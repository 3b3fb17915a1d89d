package com.necistudio.vigerpdf.manage;

import java.io.File;

/**
 * Stand-in for VigerPDF's network renderer; only its PdfFilePath interface is used: a context that
 * implements it is told where the downloaded PDF was saved.
 */
public final class RenderingPDFNetwork {

	private RenderingPDFNetwork() {
	}

	public interface PdfFilePath {
		void getFilePath(String filePath, File file);
	}
}
