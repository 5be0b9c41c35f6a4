/*
 * Renders a non-negative integer score as a bitmap by copying one digit image into each square
 * cell, working from the rightmost digit to the left. The constructor chooses one of three digit
 * image sets from the size t, keeps t as the cell size, and draws the first score. setPuntuacion
 * redraws a new score into a fresh bitmap using the same digit images and cell size.
 * getDibujoPuntuacion returns whichever bitmap was drawn last.
 */
package com.privonex.xmas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

public class DibujarPuntuacion {

	/**
	 * This first canvas is bound by the constructor; setPuntuacion replaces it so that each new
	 * bitmap gets its own canvas.
	 */
	private Canvas canvas = new Canvas();
	private Bitmap dibujoPuntuacion;
	private Bitmap cero,uno,dos,tres,cuatro,cinco,seis,siete,ocho,nueve;
	/**
	 * Cell side in pixels, taken from t; the output bitmap is tam high and tam times the digit
	 * count wide.
	 */
	private int tam;
	private float posicion;
	public DibujarPuntuacion(int puntuacion,Context context, int t){
		// Only t values of 25, 40 and 70 load a digit set, and each value selects its own group of
		// drawables.
		if(t==25){
		cero = BitmapFactory.decodeResource(context.getResources(), R.drawable.ceropuntosnano);
		uno = BitmapFactory.decodeResource(context.getResources(), R.drawable.unopuntosnano);
		dos = BitmapFactory.decodeResource(context.getResources(), R.drawable.dospuntosnano);
		tres = BitmapFactory.decodeResource(context.getResources(), R.drawable.trespuntosnano);
		cuatro = BitmapFactory.decodeResource(context.getResources(), R.drawable.cuatropuntosnano);
		cinco = BitmapFactory.decodeResource(context.getResources(), R.drawable.cincopuntosnano);
		seis = BitmapFactory.decodeResource(context.getResources(), R.drawable.seispuntosnano);
		siete = BitmapFactory.decodeResource(context.getResources(), R.drawable.sietepuntosnano);
		ocho = BitmapFactory.decodeResource(context.getResources(), R.drawable.ochopuntosnano);
		nueve = BitmapFactory.decodeResource(context.getResources(), R.drawable.nuevepuntosnano);}
		if(t==40){
			cero = BitmapFactory.decodeResource(context.getResources(), R.drawable.ceropuntosmin);
			uno = BitmapFactory.decodeResource(context.getResources(), R.drawable.unopuntosmin);
			dos = BitmapFactory.decodeResource(context.getResources(), R.drawable.dospuntosmin);
			tres = BitmapFactory.decodeResource(context.getResources(), R.drawable.trespuntosmin);
			cuatro = BitmapFactory.decodeResource(context.getResources(), R.drawable.cuatropuntosmin);
			cinco = BitmapFactory.decodeResource(context.getResources(), R.drawable.cincopuntosmin);
			seis = BitmapFactory.decodeResource(context.getResources(), R.drawable.seispuntosmin);
			siete = BitmapFactory.decodeResource(context.getResources(), R.drawable.sietepuntosmin);
			ocho = BitmapFactory.decodeResource(context.getResources(), R.drawable.ochopuntosmin);
			nueve = BitmapFactory.decodeResource(context.getResources(), R.drawable.nuevepuntosmin);}
		
		if(t==70){
			cero = BitmapFactory.decodeResource(context.getResources(), R.drawable.ceropuntos);
			uno = BitmapFactory.decodeResource(context.getResources(), R.drawable.unopuntos);
			dos = BitmapFactory.decodeResource(context.getResources(), R.drawable.dospuntos);
			tres = BitmapFactory.decodeResource(context.getResources(), R.drawable.trespuntos);
			cuatro = BitmapFactory.decodeResource(context.getResources(), R.drawable.cuatropuntos);
			cinco = BitmapFactory.decodeResource(context.getResources(), R.drawable.cincopuntos);
			seis = BitmapFactory.decodeResource(context.getResources(), R.drawable.seispuntos);
			siete = BitmapFactory.decodeResource(context.getResources(), R.drawable.sietepuntos);
			ocho = BitmapFactory.decodeResource(context.getResources(), R.drawable.ochopuntos);
			nueve = BitmapFactory.decodeResource(context.getResources(), R.drawable.nuevepuntos);}
		tam = t;
		// The digit count comes from the decimal string: 307 has 3 digits, and 0 has 1 digit, so
		// it draws a single zero image.
		int numeroDigitos = Integer.toString(puntuacion).length();
		dibujoPuntuacion = Bitmap.createBitmap(tam*numeroDigitos,tam, Bitmap.Config.ARGB_8888);
		// Drawing starts in the rightmost cell. Each pass draws puntuacion % 10, divides by 10 and
		// moves one cell left. For example, 307 with tam 40 gives a 120 × 40 bitmap with 7 at
		// x=80, 0 at x=40 and 3 at x=0.
		posicion = (numeroDigitos-1)*tam;
		canvas.setBitmap(dibujoPuntuacion);
		for(int i=0;i<numeroDigitos;i++){
			switch(puntuacion%10){
			case 0 : canvas.drawBitmap(cero, posicion, 0, null);break;
			case 1 : canvas.drawBitmap(uno, posicion, 0, null);break;
			case 2 : canvas.drawBitmap(dos, posicion, 0, null);break;
			case 3 : canvas.drawBitmap(tres, posicion, 0, null);break;
			case 4 : canvas.drawBitmap(cuatro, posicion, 0, null);break;
			case 5 : canvas.drawBitmap(cinco, posicion, 0, null);break;
			case 6 : canvas.drawBitmap(seis, posicion, 0, null);break;
			case 7 : canvas.drawBitmap(siete, posicion, 0, null);break;
			case 8 : canvas.drawBitmap(ocho, posicion, 0, null);break;
			case 9 : canvas.drawBitmap(nueve, posicion, 0, null);break;
			
			}
			canvas.save();
			puntuacion = puntuacion/10;
			posicion-=tam;
		}
	}

	/**
	 * @return the dibujoPuntuacion
	 */
	public Bitmap getDibujoPuntuacion() {
		return dibujoPuntuacion;
	}
	
	/**
	 * Uses the same algorithm as the constructor, but first makes a new Canvas bound to a new
	 * bitmap. It replaces dibujoPuntuacion and returns it, so earlier returned bitmaps keep their
	 * old image.
	 */
	public Bitmap setPuntuacion(int puntuacion) {
		canvas = new Canvas();
		int numeroDigitos = Integer.toString(puntuacion).length();
		dibujoPuntuacion = Bitmap.createBitmap(tam*numeroDigitos,tam, Bitmap.Config.ARGB_8888);
		posicion = (numeroDigitos-1)*tam;
		canvas.setBitmap(dibujoPuntuacion);
		for(int i=0;i<numeroDigitos;i++){
			switch(puntuacion%10){
			case 0 : canvas.drawBitmap(cero, posicion, 0, null);break;
			case 1 : canvas.drawBitmap(uno, posicion, 0, null);break;
			case 2 : canvas.drawBitmap(dos, posicion, 0, null);break;
			case 3 : canvas.drawBitmap(tres, posicion, 0, null);break;
			case 4 : canvas.drawBitmap(cuatro, posicion, 0, null);break;
			case 5 : canvas.drawBitmap(cinco, posicion, 0, null);break;
			case 6 : canvas.drawBitmap(seis, posicion, 0, null);break;
			case 7 : canvas.drawBitmap(siete, posicion, 0, null);break;
			case 8 : canvas.drawBitmap(ocho, posicion, 0, null);break;
			case 9 : canvas.drawBitmap(nueve, posicion, 0, null);break;
			
			}
			canvas.save();
			puntuacion = puntuacion/10;
			posicion-=tam;
		}
		return dibujoPuntuacion;
	}

}
