package com.privonex.xmas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Level-select screen for one world. It shows the world's icon button and six level buttons, with
 * locked levels showing candado, and starts Game with the level number and the speed value pasos.
 */
public class screens extends Activity {
	
	 public Drawable db;
	    public RelativeLayout l; 
	    Intent gameIntent;
	    int[] levelNumbers;
	    int mundo=0;
	    int numeroMundoActual=0;
	    public int[] pntAceptadas={10000,10000,10000,10000,10000,10000,10000,10000,10000,10000};
	    public int[] pntBest={170,240,275,310,300,250,310,375,1000,1000};
	    boolean todoOk=true;
	    boolean primeraOk=false;
	    int pasos=60;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantallas);
		
DisplayMetrics metrics1=new DisplayMetrics();
		
		getWindowManager().getDefaultDisplay().getMetrics(metrics1);
		

		int resol = metrics1.densityDpi;
		
		if (resol==DisplayMetrics.DENSITY_HIGH){
			db = getResources().getDrawable(R.drawable.auroraboreal);
		}
		else{
				db = getResources().getDrawable(R.drawable.auroraborealred);
		}//fin if, else densidad
		
		l = (RelativeLayout)findViewById(R.id.chooseLevelLinearLayout); 
		l.setBackgroundDrawable(db); 
       
		 crea();
		  // Runs in onCreate before any click can happen, so the default of 60 is replaced before
		  // the first launch of Game.
		  calcula(); //coeficiente velocidad
		 
		  
		
	}
	public void calcula(){
		String bmips=obtenerBogoMIPS();
		 if (bmips==null) return; // no BogoMIPS block (e.g. x86): pasos keeps its default of 60
		 // Parses the integer part of the BogoMIPS value, then scales it with integer division.
		 // For "BogoMIPS : 998.40": (998-67)/7 = 133, which is not below 70, and 133-25 = 108, or
		 // 98 on SDK below 8. For 300.00: 233/7 = 33, below 70 so 28, then 3. The text needs a ':'
		 // followed by one separator character, and a '.' after the digits.
		 pasos=(Integer.parseInt(bmips.substring(bmips.indexOf(':')+2, bmips.indexOf('.')))-67)/7;
		 if (pasos<70) pasos-=5;
		 pasos-=25;
		 if (Build.VERSION.SDK_INT<8) pasos-=10;
	}
	private String readCPUinfo()   {

        ProcessBuilder cmd;

        String result="";

        try{

            String[] args = {"/system/bin/cat", "/proc/cpuinfo"};

            cmd = new ProcessBuilder(args);

            Process process = cmd.start();

            InputStream in = process.getInputStream();

            byte[] re = new byte[1024];

            int leidos;

            // Each chunk of up to 1024 bytes is decoded on its own and appended. If an IOException
            // occurs, whatever was read so far is returned, which may be "".
            while((leidos = in.read(re)) != -1){

                System.out.println(new String(re, 0, leidos));

                result = result + new String(re, 0, leidos);

            }

            in.close();

        } catch(IOException ex){

            ex.printStackTrace();

        }

        return result;

    }
	private String obtenerBogoMIPS(){ //extrae el bloque BogoMIPS de /proc/cpuinfo
		String datos=readCPUinfo();
		
		// nos situamos en el bloque que especifica el BogoMIPS
		int posicionInicial = datos.indexOf("BogoMIPS");
		// The block runs from "BogoMIPS" to the "Features" after it, so the first ':' and '.' that
		// calcula finds belong to it. Without both markers in that order there is no block: null.
		int posicionFinal = datos.indexOf("Features", posicionInicial);
		if (posicionInicial < 0 || posicionFinal < 0) return null;
		
		// y lo recuperamos
		return datos.substring(posicionInicial, posicionFinal);
	}//fin obtenerBogoMIPS
	
	public void crea(){

		DisplayMetrics metrics1=new DisplayMetrics();
		
		getWindowManager().getDefaultDisplay().getMetrics(metrics1);
		
		 
		int resol = metrics1.densityDpi;
		
		// Same density check as in onCreate. It is repeated so the background is set again when
		// crea runs after a layout reload. Only exactly DENSITY_HIGH (240 dpi) gets auroraboreal.
		if (resol==DisplayMetrics.DENSITY_HIGH){
			db = getResources().getDrawable(R.drawable.auroraboreal);
		}
		else{
				db = getResources().getDrawable(R.drawable.auroraborealred);
		}//fin if, else densidad
		
		l = (RelativeLayout)findViewById(R.id.chooseLevelLinearLayout); 
		l.setBackgroundDrawable(db); 

	    PowerManager mPowerManager = 
	      (PowerManager)getSystemService(Context.POWER_SERVICE);

	    // se crea el wake lock pero no se adquiere
	    mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, 
	      "screen no off");

	    levelNumbers = new int[]{1,2,3,4,5,6,7,8,9,10};	 //numeros de todas las pantallas 

		 final Button worldButton = (Button)findViewById(R.id.Hard);
         final Button P1 = (Button)findViewById(R.id.P1);
         final Button P2 = (Button)findViewById(R.id.P2);
         final Button P3 = (Button)findViewById(R.id.P3);
         final Button P4 = (Button)findViewById(R.id.P4);
         final Button P5 = (Button)findViewById(R.id.P5);
         final Button P6 = (Button)findViewById(R.id.P6);
         
         
		Bundle extras = getIntent().getExtras(); //recogemos el mundo actual
		// The launching intent must carry the "mundo" extra, a world index from 0 to 9.
		mundo=extras.getInt("mundo"); //recojdo el mundo actual (0 a 9)
		numeroMundoActual=mundo; 
		mundo++; //coge el siguiente
		// Level numbers continue across worlds. World 2 gives mundo=3, then 20, so levelNumbers
		// becomes 21..30. Only the first six are used, for P1..P6.
		mundo=(mundo*10)-10;
		
		for (int it = 0; it < levelNumbers.length; it++) { //le añado el mundo para mas adelante
			levelNumbers[it]+=mundo;
		}//fin corro los mundos
		
		DatosUsuariosNoel datos=new DatosUsuariosNoel(getApplicationContext());
	    // Level n+1 unlocks when entry n of this list is true. The list must have at least five
	    // entries.
	    ArrayList<Boolean> nivelesAbiertos = datos.obtenerNivelesPasados(extras.getInt("mundo")); //checkeo los niveles del actual mundo
		
        switch (numeroMundoActual){	 //dependiendo del mundo
        case 0:
        	worldButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.mundoiglumini)); 
		    break;
        case 1:
        	worldButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.mundobigbenmini)); 
		    break;
        case 2:
        	worldButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.mundoeiffelmini)); 
		    break;
        case 3:
        	worldButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.mundotoromini)); 
		    break;
        case 4:
        	worldButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.mundopuertabrmini)); 
		    break;
        case 5:
        	worldButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.mundooperamini)); 
		    break;
        case 6:
        	worldButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.mundochinamini)); 
		    break;
        case 7:
        	worldButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.mundojaponmini)); 
		    break;
        case 8:
        	worldButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.mundolibertadmini)); 
		    break;
        case 9:
        	worldButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.mundotorontomini)); 
		    break;
        default:
        	worldButton.setBackgroundDrawable(null); 
		    break;
             
        }//fin
        
        // Worlds past 3 always leave primeraOk false, so P1 stays locked and the porterminar
        // message is shown.
        if (numeroMundoActual>3) { //a partir del mundo 4 no hay mas mundos
			primeraOk=false;
			AlertDialog.Builder builder = new AlertDialog.Builder(this); 
    		builder.setMessage(R.string.porterminar) 
           	       .setCancelable(false) 
           	       .setPositiveButton("ok", new DialogInterface.OnClickListener() { 
           	           public void onClick(DialogInterface dialog, int id) { 
           	                dialog.cancel(); 
           	           } 
           	       }); 
    			AlertDialog alert = builder.create(); 
    			alert.show(); 
    		
		} //fin if mundo mayor que 3
        else  if (numeroMundoActual>0){	
			//corro los niveles del mundo anterior para ver si aprobo el mas dificil y que pueda abrir este nivel
		    ArrayList<Boolean> nivelesAbiertosAnterior = datos.obtenerNivelesPasados(extras.getInt("mundo")-1);
		    // The previous world counts as finished only if its sixth level (index 5) was passed.
		    if (nivelesAbiertosAnterior.get(5)){ 
		    	primeraOk=true;
		    }
		    else{
		    	AlertDialog.Builder builder = new AlertDialog.Builder(this); 
				builder.setMessage(R.string.levels) 
				       .setCancelable(false) 
				       .setPositiveButton("ok", new DialogInterface.OnClickListener() { 
				           public void onClick(DialogInterface dialog, int id) { 
				                dialog.cancel(); 
				           } 
				       }); 
					AlertDialog alert = builder.create(); 
					alert.show(); 
		    }//fin if completo el nivel 6
		}// fin else es el primer mundo
        
        if((numeroMundoActual==0) || primeraOk) { //si es el primero o se aprobo el mundo anterior
            P1.setBackgroundDrawable(getResources().getDrawable(R.drawable.uno)); 
            P1.setOnClickListener(new View.OnClickListener() { //lanzo el juego con el pasos y el nivel
				public void onClick(View v) { 
						// Swaps to the black layout before Game starts. A result of 0 rebuilds the
						// level screen.
						setContentView(R.layout.black);
						gameIntent = new Intent(getApplicationContext(), Game.class); 			
						gameIntent.putExtra("nivel", levelNumbers[0]);
						gameIntent.putExtra("pasos", pasos);
						// The request code is the level number, so onActivityResult can restart
						// that level or start the next one without extra state.
						startActivityForResult(gameIntent, levelNumbers[0]);
				} 
			}); 
			}//fin primero
            else{ 
            P1.setBackgroundDrawable(getResources().getDrawable(R.drawable.candado)); 
            todoOk=false;
        } 
        
        if (nivelesAbiertos.get(0)) { //verdadero= completado check numero 1, booleano=true creo el boton 2, no lo creo y mantengo el candado pq no esta completado
            P2.setBackgroundDrawable(getResources().getDrawable(R.drawable.dos)); 
            P2.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) {
						setContentView(R.layout.black);
						gameIntent = new Intent(getApplicationContext(), Game.class);
						gameIntent.putExtra("nivel", levelNumbers[1]);
						gameIntent.putExtra("pasos", pasos);
						startActivityForResult(gameIntent, levelNumbers[1]);
						
				} 
			}); 
        } //fin if boolean
		else{ 
            P2.setBackgroundDrawable(getResources().getDrawable(R.drawable.candado)); 
            todoOk=false;
        } //fin altro boolean
		
		
		if (nivelesAbiertos.get(1)) { 
            P3.setBackgroundDrawable(getResources().getDrawable(R.drawable.tres)); 
            P3.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) {
						setContentView(R.layout.black);
						gameIntent = new Intent(getApplicationContext(), Game.class);
						gameIntent.putExtra("nivel", levelNumbers[2]);
						gameIntent.putExtra("pasos", pasos);
						startActivityForResult(gameIntent, levelNumbers[2]);
						
						
				} 
			}); 
        } //fin if boolean
		else{ 
            P3.setBackgroundDrawable(getResources().getDrawable(R.drawable.candado)); 
            todoOk=false;
        } //fin altro boolean
		
		if (nivelesAbiertos.get(2)) { 
            P4.setBackgroundDrawable(getResources().getDrawable(R.drawable.cuatro)); 
            P4.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) {
						setContentView(R.layout.black);
						gameIntent = new Intent(getApplicationContext(), Game.class);
						gameIntent.putExtra("nivel", levelNumbers[3]);
						gameIntent.putExtra("pasos", pasos);
						startActivityForResult(gameIntent, levelNumbers[3]);
						
						
				} 
			}); 
        } //fin if boolean
		else{ 
            P4.setBackgroundDrawable(getResources().getDrawable(R.drawable.candado)); 
            todoOk=false;
        } //fin altro boolean
		
		if (nivelesAbiertos.get(3)) { 
            P5.setBackgroundDrawable(getResources().getDrawable(R.drawable.cinco)); 
            P5.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) {
						setContentView(R.layout.black);
						gameIntent = new Intent(getApplicationContext(), Game.class);
						gameIntent.putExtra("nivel", levelNumbers[4]);
						gameIntent.putExtra("pasos", pasos);
						startActivityForResult(gameIntent, levelNumbers[4]);
						
						
				} 
			}); 
        } //fin if boolean
		else{ 
            P5.setBackgroundDrawable(getResources().getDrawable(R.drawable.candado)); 
            todoOk=false;
        } //fin altro boolean
		
		if (nivelesAbiertos.get(4)) { 
            P6.setBackgroundDrawable(getResources().getDrawable(R.drawable.seis)); 
            P6.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) {
						setContentView(R.layout.black);
						gameIntent = new Intent(getApplicationContext(), Game.class);
						gameIntent.putExtra("nivel", levelNumbers[5]);
						gameIntent.putExtra("pasos", pasos);
						startActivityForResult(gameIntent, levelNumbers[5]);
						
		} 
			
			}); 
        } //fin if boolean
		else{ 
            P6.setBackgroundDrawable(getResources().getDrawable(R.drawable.candado)); 
            todoOk=false;
        } //fin altro boolean
		
		worldButton.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
					setContentView(R.layout.black);
					gameIntent = new Intent(getApplicationContext(), noel.class); 
					gameIntent.putExtra("origen", 1);
					// "giro" passes the world being shown. The back key sends only "origen".
					gameIntent.putExtra("giro", numeroMundoActual);
					startActivity(gameIntent);
					finish();
			} 
		}); 
		
		if (todoOk) { modoFin(); }
		
		
	}// fin
	
	
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		 
	    if (KeyEvent.KEYCODE_BACK == keyCode) {
	    	setContentView(R.layout.black);
			gameIntent = new Intent(getApplicationContext(), noel.class); 
			gameIntent.putExtra("origen", 1);
			startActivity(gameIntent);
			finish();
			
			
	    }//fin boton atras
	    
	   
	   
	    // Every key-up is consumed, not only back.
	    return true; // se consume el evento de la tecla
	}
	
	public void modoFin() {
		
		
	}
	
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		// 0 equals Activity.RESULT_CANCELED, so leaving Game with no explicit result also lands
		// here.
		if (resultCode == 0) {  //cargo la pantalla
			setContentView(R.layout.pantallas);
			l.setBackgroundDrawable(db);
			// crea runs again because setContentView replaced the view tree. It looks up the new
			// buttons and layout and reapplies listeners, locks and the background.
			crea();
		}
		
		if (resultCode == 1) { //repito el nivel actual
			gameIntent = new Intent(getApplicationContext(), Game.class); 
			gameIntent.putExtra("nivel", requestCode);
			gameIntent.putExtra("pasos", pasos);
			startActivityForResult(gameIntent, requestCode); //cargo el actual
		}
		
		if (resultCode == 2) { //lanzo el siguiente
			gameIntent = new Intent(getApplicationContext(), Game.class); 
			// Game returns 3, not 2, after a world's sixth level, so requestCode+1 stays in the world.
			gameIntent.putExtra("nivel", requestCode+1);
			gameIntent.putExtra("pasos", pasos);
			startActivityForResult(gameIntent, requestCode+1);
		}
		
		
	if (resultCode == 3) { //MODO FIN
			
			setContentView(R.layout.pantallas);
			l.setBackgroundDrawable(db);
			modoFin();
			crea();
			
		}
	
}
	
	
	
	
}
