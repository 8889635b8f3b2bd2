/*
 * Pairs a decoded zxing Result with its display text and a favorite flag set at construction; only
 * the result and the text can be read back.
 */
package uk.fenvivel.qrreader;

import com.google.zxing.Result;

public class QrResult {
	private Result result;
	private String text = "";
	private boolean favorite = false;
	private boolean checked = false;
	private boolean loaded = false;
	private boolean resolved = false;
	
	public QrResult(Result r,String text,boolean favorite) {
		result = r;
		this.text = text;
		this.favorite = favorite;
	}
	
	public Result getResult() { return result; }
	public String getText() { return text; }
}
