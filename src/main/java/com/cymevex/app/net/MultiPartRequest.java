/*
 * Contract for a request that carries named file parts and named string parts, each readable back
 * as a map keyed by parameter name.
 */
package com.cymevex.app.net;

import java.io.File;
import java.util.Map;

public interface MultiPartRequest {
	public void addFileUpload(String param, File file);
	
    public void addStringUpload(String param, String content);

    public Map<String, File> getFileUploads();
    
    public Map<String, String> getStringUploads();
}
