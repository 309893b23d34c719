/*
 * A plain holder for one list row's text and code values, filled directly by adapters.
 */
package com.cymetra.voice.translator;

public class ViewBody {
	public String tvModelSource = null;
	public String tvModelDist = null;
	public String tvModelLangSource = null;
	public String tvModelLangDist = null;
	public String tvModelTime = null;
	public String tvModelLang = null;
	public String imgModelIcon = null;
}
