/*
 * Keeps per-world, per-level progress as an in-memory JDOM tree: the root element holds "mundo"
 * elements, each holding "nivel" elements, and each of those has a "pasado" child (text "true" or
 * "false") followed by a "puntuacion" child (integer text). The constructor loads the tree from
 * UserData.dat in a .jumpingxmas folder, or builds a default tree if loading throws. addScore
 * changes the tree, and the read methods walk it by child position. guardar writes it back to the
 * file. The constructor and guardar both check the storage state first, so they choose the same
 * location: external storage when it is mounted writable, and a relative folder otherwise.
 */
package com.privonex.xmas;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class DatosUsuariosNoel {
	
	
	/**
	 * Number of "mundo" elements in a freshly built tree; with numeroNiveles the default tree
	 * holds 10 × 10 = 100 levels.
	 */
	private final int numeroMundos = 10;
		
	/**
	 * Levels per world, also used as the loop bound when reading, so a loaded world needs at least
	 * this many "nivel" children or get(i) throws IndexOutOfBoundsException.
	 */
	private final int numeroNiveles=10;
		

	private SAXBuilder builder;
	private Document doc;
	/**
	 * Shared tree that every read and write method walks by child index, so the child order set up
	 * here must stay the same.
	 */
	private Element root;
	private XMLOutputter outputter;
	
	
	/**
	 * Both flags are refreshed by updateExternalStorageState just before they are read, so a
	 * change of media state between load and save can switch the file location.
	 */
	boolean mExternalStorageAvailable = false;
	boolean mExternalStorageWriteable = false;
		
	
			
	public  DatosUsuariosNoel(Context ctx){
		
		updateExternalStorageState();
		// Only a mounted read-write medium counts; a read-only or missing medium falls to the
		// relative-path branch below.
		if (mExternalStorageAvailable && mExternalStorageWriteable){
		// Inicializar un nuevo documento
		builder = new SAXBuilder();
		
		// Any exception while loading, such as a missing file or malformed XML, jumps to the catch
		// block, which builds the default tree.
		try{
			// Tratar de cargar el archivo de recursos
			File path = new File(Environment.getExternalStorageDirectory().getPath()+"/.jumpingxmas/");
			// Creates the folder so that guardar's createNewFile can succeed later; mkdirs just
			// returns false if the folder already exists.
			path.mkdirs();
			File userData = new File(path, "UserData.dat");
			doc = builder.build(userData);
			root = doc.getRootElement();
			}
		// Crearlo desde cero si no funciona
		catch(Exception e){
			
			// Default tree: every level starts with pasado "false" and puntuacion "0", in that
			// order.
			root = new Element("root");
			
			for(int i=0;i<numeroMundos;i++){
		
				root.addContent(new Element("mundo"));
				// getChildren returns the live child list, so index i is the "mundo" element
				// appended just above.
				List<Element> l = root.getChildren();
				Element mundo = l.get(i);
				
			for(int j=0;j<numeroNiveles;j++){
				
					mundo.addContent(new Element("nivel"));
					// The world started empty, so the "nivel" element appended above sits at index
					// j.
					Element nivel = (Element) mundo.getChildren().get(j);
					Element pasado = new Element("pasado");
					pasado.setText("false");
					Element puntuacion = new Element("puntuacion");
					puntuacion.setText("0");
					
					nivel.addContent(pasado);
					nivel.addContent(puntuacion);
					
				}
			}
		}
		}else{
			// Inicializar un nuevo documento
			builder = new SAXBuilder();
			
			try{
				// Tratar de cargar el archivo de recursos
				File path = new File("./.jumpingxmas/");
				// The relative path resolves against the process working directory, not against
				// external storage.
				path.mkdirs();
				File userData = new File(path, "UserData.dat");
				doc = builder.build(userData);
				root = doc.getRootElement();
				}
			// Crearlo desde cero si no funciona
			catch(Exception e){
				
				root = new Element("root");
				
				for(int i=0;i<numeroMundos;i++){
			
					root.addContent(new Element("mundo"));
					List<Element> l = root.getChildren();
					Element mundo = l.get(i);
					
				for(int j=0;j<numeroNiveles;j++){
					
						mundo.addContent(new Element("nivel"));
						Element nivel = (Element) mundo.getChildren().get(j);
						Element pasado = new Element("pasado");
						pasado.setText("false");
						Element puntuacion = new Element("puntuacion");
						puntuacion.setText("0");
						
						nivel.addContent(pasado);
						nivel.addContent(puntuacion);
						
					}
				}
			}
			}
		
	}
	
	
	
	/**
	 * Records a result for 0-based world and level indexes. On the first completion the level is
	 * rebuilt as passed with the given score. Later results keep the smaller of the stored and new
	 * values: with 120 stored, 95 replaces it, and 130 leaves 120.
	 */
	public void addScore(int mundo, int nivel, int puntos){
		
		List<Element> nivelRaiz = root.getChildren();
		
		Element nodoMundo = nivelRaiz.get(mundo);
		List<Element> nivelMundo = nodoMundo.getChildren();
		Element nodoNivel = nivelMundo.get(nivel);
		List<Element> nivelNivel = nodoNivel.getChildren();
		// Index 0 is the "pasado" element, because both the default tree and the rebuild below add
		// it first.
		Element nodoPasado = nivelNivel.get(0);
		
		if(nodoPasado.getText().equals("false")){
			// Clears every child so the rebuilt level holds exactly pasado and then puntuacion,
			// keeping index 1 as the score.
			nodoNivel.removeContent();
			
			Element nodoPasado1 = new Element("pasado");
			nodoPasado1.setText("true");
			
			Element nodoPuntuacion = new Element ("puntuacion");
			nodoPuntuacion.setText(""+puntos);
			nodoNivel.addContent(nodoPasado1);
			nodoNivel.addContent(nodoPuntuacion);
		}else{
			// Ver si la nota de hora es mejor que la guardada
			Element nodoPuntuacion = nivelNivel.get(1);
			// Throws NumberFormatException if the stored text is not an integer.
			int puntuacion = Integer.parseInt(nodoPuntuacion.getText());
			if(puntuacion>puntos)
				nodoPuntuacion.setText(""+puntos);
			
		}
				
	}
	
	/**
	 * Returns numeroNiveles booleans for world mundo; entry i is true only when level i's pasado
	 * text is exactly "true".
	 */
	public ArrayList<Boolean> obtenerNivelesPasados(int mundo){
		ArrayList<Boolean> nivelesPasados = new ArrayList<Boolean>();
		List<Element> nivelRaiz = root.getChildren();
		
		Element nodoMundo = nivelRaiz.get(mundo);
		List<Element> nivelMundo = nodoMundo.getChildren();
		for(int i=0;i<numeroNiveles;i++){
			Element nodoNivel = nivelMundo.get(i);
			List<Element> nivelNivel = nodoNivel.getChildren();
			if(nivelNivel.get(0).getText().equals("true"))
				nivelesPasados.add(i,Boolean.valueOf(true));
			else nivelesPasados.add(i,Boolean.valueOf(false));
		}
		return nivelesPasados;
	}

	
	public int obtenerPuntuacion(int mundo, int nivel){
		List<Element> nivelRaiz = root.getChildren();
		
		Element nodoMundo = nivelRaiz.get(mundo);
		List<Element> nivelMundo = nodoMundo.getChildren();
		Element nodoNivel = nivelMundo.get(nivel);
		List<Element> nivelNivel = nodoNivel.getChildren();
		// Index 1 is the puntuacion element, so an unplayed level in the default tree reads 0.
		return Integer.parseInt(nivelNivel.get(1).getText());
	}
	
	
	/**
	 * Sums the stored scores of levels 0 to 9 of world m; for example 30, 45 and eight zeros give
	 * 75.
	 */
	public int puntuacionMundo(int m){
		
		int puntuacionFinal = 0;
		for(int i=0;i<numeroNiveles;i++){
			
			puntuacionFinal+=obtenerPuntuacion(m,i);
		}
		
		return puntuacionFinal;
	}
	
	/**
	 * Deletes and recreates the file, then serialises the tree into it. Any exception inside is
	 * caught, so callers get no error from a failed write.
	 */
	public void guardar() throws FileNotFoundException{
		
		
		updateExternalStorageState();
		if (mExternalStorageAvailable && mExternalStorageWriteable){

			
			outputter = new XMLOutputter();
			
			try{
			
			File newxmlfile = new File(Environment.getExternalStorageDirectory().getPath()+"/.jumpingxmas/UserData.dat");
			// borrar el archivo que ya existia
			newxmlfile.delete();
			newxmlfile.createNewFile();
			
			FileOutputStream fileos = new FileOutputStream(newxmlfile);
			try{
			Document d = new Document();
			// JDOM will not attach an element that already has a parent, so root is detached from
			// its old document first; the root field still points to the same element, so reads
			// keep working afterwards.
			d.setRootElement((Element) root.detach());
			outputter.output(d, fileos);
			}finally{fileos.close();}
			}catch(Exception e){e.getMessage();}
		}
		else{
			outputter = new XMLOutputter();
			
			try{
			
			// the local folder that the constructor reads when external storage can't be written
			File newxmlfile = new File("./.jumpingxmas/UserData.dat");
			// borrar el archivo que ya existia
			newxmlfile.delete();
			newxmlfile.createNewFile();
			
			FileOutputStream fileos = new FileOutputStream(newxmlfile);
			try{
			Document d = new Document();
			d.setRootElement((Element) root.detach());
			outputter.output(d, fileos);
			}finally{fileos.close();}
			}catch(Exception e){e.getMessage();}
		}
		
	}
	/**
	 * Maps the media state to the two flags: MEDIA_MOUNTED sets both true, MEDIA_MOUNTED_READ_ONLY
	 * sets only available, and any other state sets both false.
	 */
	public void updateExternalStorageState() {
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        mExternalStorageAvailable = mExternalStorageWriteable = true;
	    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	        mExternalStorageAvailable = true;
	        mExternalStorageWriteable = false;
	    } else {
	        mExternalStorageAvailable = mExternalStorageWriteable = false;
	    }
	    
	}



}
