/*
 * Reads and writes one object to a file with Java serialization. fromFile returns null when the
 * file is missing, cannot be opened or cannot be read back. toFile returns true only after the
 * object is written and the stream is closed. Failures are printed and never thrown.
 */
package com.pellatec.qmcg.serializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ObjectSerializer<T>{

   public static <T> T fromFile(File file,Class<T> clazz){
    	if(file==null||!file.exists()){
    		return null;
    	}
		T t = null;
		FileInputStream fis=null;
		try {
			fis = new FileInputStream(file);
		} catch (Exception e1) {
			e1.printStackTrace();
			return t;
		}
		ObjectInputStream ois=null;
		try {
			ois=new ObjectInputStream(fis);
			// The cast is unchecked, so a stored object of another type fails only where the
			// caller assigns the result.
			t=(T) ois.readObject();
			ois.close();
		} catch (Exception e) {
			e.printStackTrace();
			try { fis.close(); } catch (IOException e2) { }
		}
		return t;
	}
    
	 public static <T> boolean toFile(T t,File file)
		{
			boolean flag=false;
			if(t==null||file==null)
				return false;
			FileOutputStream fos=null;
			try {
				// An existing file is deleted before opening, so a failed open leaves no file
				// behind.
				if(file.exists()){
					file.delete();
				}
				fos=new FileOutputStream(file);
			}  catch (Exception e) {
				e.printStackTrace();
				return flag;
			}
			ObjectOutputStream oos=null;
			try {
				 oos=new ObjectOutputStream(fos);
				 oos.writeObject(t);
				 oos.close();
				 flag=true;
			} catch (Exception e) {
				e.printStackTrace();
				try { fos.close(); } catch (IOException e2) { }
			}
			return flag;
		}
}
