/*
 * Static helpers that get Player objects from MediaCache, either from a stream with a content type
 * or from a URL.
 */
package unnamed;

import java.io.InputStream;

public class ResourceLoader2{
	private ResourceLoader2(){
	}	
	static public Player open(InputStream stream,String type){
		return MediaCache.createFromStream(stream,type);			
	}
	static public Player open(String url){
		return MediaCache.createMedia(url);		
	}	
}
