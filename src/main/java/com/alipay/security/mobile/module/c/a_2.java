/*
 * Stores a named string both in a JVM system property and in a file .SystemConfig/<id> under
 * external storage, and reads it back. The reader tries the property first and falls back to b.a
 * with that relative path when a.a_2.a(result) is true. The writer sets the property, then
 * overwrites the file.
 */
package com.alipay.security.mobile.module.c;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public final class a_2
{

	public static String a(String cfgId)
	{
		String result = "";
		try{
			// getProperty returns null for an unknown id; any exception here is only printed, and
			// result keeps its earlier value.
			result = System.getProperty(cfgId);
		}catch(Throwable e){
			e.printStackTrace();
		}
		if(com.alipay.security.mobile.module.c.a.a_2.a(result)){
			result = b.a(".SystemConfig"+File.separator+cfgId);
		}
		return result;
	}

	public static void a(String id,String value){
		//save to system
		try {
			if(!com.alipay.security.mobile.module.c.a.a_2.a(value)){
				System.setProperty(id, value);
			}
		} catch (Throwable e) {
			//ignore
		}
		//save to file
		String systemconfigPath = ".SystemConfig"+File.separator+id;
		// When b.a() is false, only the system property is saved.
		if(!b.a()){
			return;
		}
		try{
			if(b.a()){
				File systemconfig = new File(Environment.getExternalStorageDirectory(), systemconfigPath);
				if(!systemconfig.exists()){
					File fileparent = systemconfig.getParentFile();
					fileparent.mkdirs();
				}
				String path = systemconfig.getAbsolutePath();
				File systemconfigfile = new File(path);
				FileWriter fw = null;
				try{
					// Passing false overwrites the file, so it holds only the latest value.
					fw = new FileWriter(systemconfigfile, false);
					fw.write(value);
				}catch(Exception e2){
					//ignore
				}finally{
					if(fw != null){
						try{
							fw.close();
						}catch(IOException ioe3){
							//ignore
						}
					}
				}
			}
		}catch(Exception e1){
			//ignore
		}
	}
}
