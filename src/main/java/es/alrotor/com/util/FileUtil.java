package es.alrotor.com.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class FileUtil {
	
	/**
	 * ruta del directorio principal
	 */
	private static final String RUTA_SD = "/.Alrotor/";
	
	
	/**
	 * Obtener la ruta de la applicacion en la sdcard
	 */
	public static String getRuta() {
		
		return Environment.getExternalStorageDirectory() + RUTA_SD;
	}
	
	/**
	 * Obtener la ruta de un archivo de la applicacion en la sdcard
	 */
	public static String getRutaArchivo(String nombre) {
		
		return Environment.getExternalStorageDirectory() + RUTA_SD + nombre;
	}
	
	/**
	 * Guardar el string en la sdcard
	 */
	public static boolean writeFileToSDCard(String data, String fileName) {
				
		String fp = getRutaArchivo(fileName);
		// Si no existe directorio padre crearlo
		File path = new File(FileUtil.getRuta());
		if (!path.exists()) {
			path.mkdir();
		}
		File file = new File(fp);
		try (OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file))) {
		    osw.write(data);
		    osw.flush();
		} 
		catch (Exception e) {
		    e.printStackTrace();
		    return false;
		}
		
		return true;
	}
	
	private void crearDirectorioPadre() {
		
	}
	
	/**
	 * Guardar el bitmap en la sdcard
	 */
	public static void writeFileToSDCardBitmap(Bitmap miBitmap, String fileName) {
				
		
		File path = new File(getRuta());
		if (!path.exists()) {
			path.mkdir();
		}
		// Subdirectorio thumb para las imagenes
		String fp = getRuta()+"thumb/"+fileName;

		File imageDIR = new File(getRuta()+"thumb/");
		if (!imageDIR.exists()) {
			imageDIR.mkdir();
		}

		File file = new File(fp);
		
		// Si existe borrarlo
		if(file.exists()) {
			file.delete();
		}
		try (FileOutputStream outStream = new FileOutputStream(fp))
		{
        miBitmap.compress(Bitmap.CompressFormat.PNG, 75, outStream);

		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Leer el bitmap guardado en la sdcard
	 */
	public static Bitmap readFileFromSDCardBitmap(String fileName) {
		
		// Subdirectorio thumb para las imagenes
		String fp = getRuta()+"thumb/"+fileName;
		
		File file = new File(fp);
		
		// si existe decodificar el archivo
		if(file.exists()) {
	    	return BitmapFactory.decodeFile(fp);
		}
		
		return null;
	}
	
	/**
	 * Recuperar el string guardado en la sdcard
	 */
	public static String readFileFromSDCard(String file) {
		
		String fp = getRutaArchivo(file);
						
        File myFile = new File(fp);
        if (!myFile.exists()) {
            throw new RuntimeException("File not found");
        }
        //read text from file
        
        StringBuilder text = new StringBuilder();

        try (BufferedReader br = new BufferedReader(new FileReader(myFile))) {
		    String line;
		    while ((line = br.readLine()) != null) {
		        text.append(line);
		    }
		}
		catch (Exception e) {
		    e.printStackTrace();
		    throw new RuntimeException(e);
		}
		
		return text.toString();
	}
}
