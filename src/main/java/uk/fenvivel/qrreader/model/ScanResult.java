/*
 * Holds the state of one barcode scan: the ZXing Result, its display text, its favorite, searching
 * and complete flags, and the ProductItems found for it.
 */
package uk.fenvivel.qrreader.model;

import com.google.zxing.Result;

import java.util.ArrayList;

public class ScanResult {
	
	private Result barcodeResult;
	/**
	 * Stays null until setResults runs.
	 */
	ArrayList<ProductItem> results;
	private String displayText;
	private boolean favorite, searching, complete;
	private long scanTime;
	
	public ScanResult () {
		displayText = "";
		favorite = false;
		// -1 marks that no scan time is set; nothing here changes it.
		scanTime = -1;
		searching = false;
		complete = false;
	}
	
	public long getScanTime() {
		return scanTime;
	}
	public void setBarcodeResult(Result barcodeResult) {
		this.barcodeResult = barcodeResult;
	}
	
	public void setDisplayText(String displayText) {
		this.displayText = displayText;
	}
	public void setResults(ArrayList<ProductItem> results) {
		this.results = results;
	}
	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}
	public Result getBarcodeResult() {
		return barcodeResult;
	}
	public void setSearching(boolean searching) {
		this.searching = searching;
	}
	public String getDisplayText() {
		return displayText;
	}
	public void setComplete(boolean complete) {
		this.complete = complete;
	}
	public boolean isFavorite() {
		return favorite;
	}
	public boolean isSearching() {
		return searching;
	}
	public boolean isComplete() {
		return complete;
	}
	public ArrayList<ProductItem> getResults() {
		return results;
	}
	
	public boolean hasMultipleResults () {
		// Returns false while results is null, and also when there are zero items or one.
		return results != null && results.size() > 1;
	}

}
