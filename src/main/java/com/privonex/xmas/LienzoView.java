/*
 * Runs one level of a physics puzzle on an Android SurfaceView. A native library does the physics,
 * and this class turns its bodies into pictures, reads touches and shows the end screens. setLevel
 * on the inner LienzoThread loads the level's arrays from resources, loads the bitmaps and creates
 * one native body per element. It keeps the returned ids in elementos, index-aligned with lists of
 * positions, angles, sizes and drawables. The thread's run loop locks the canvas, steps the
 * physics while running, copies each body's position and angle back into those lists and draws the
 * frame; a win or loss posts a message that the view turns into gana() or pierde(), whose buttons
 * finish the Game with a result code.
 */
package com.privonex.xmas;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.admob.android.ads.AdView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

/**
 * Hosts the game: it registers itself for surface callbacks, owns one LienzoThread that steps and
 * draws the level, shows the win, lose, pause and help screens, and declares the native physics
 * entry points. Every create* native returns an integer body id, and those ids are what the thread
 * later passes to getPositionX, getPositionY, getAngle and destroyBodies.
 */
class LienzoView extends SurfaceView implements SurfaceHolder.Callback {

    int  circulo=0; 
    /**
     * Holds the body id that createGround returns when the level is built with ground.
     */
    int suelo=0;
    int barra1=0;
    int barra2=0;
    /**
     * Inside LienzoThread this field is hidden by the thread's own fondoX, so every scroll
     * calculation in the thread's methods reads and writes the thread's copy, not this one.
     */
    int fondoX=0; 
    int fondoXaux=0;
    int flechaX=0;
    int flechaY=0;
    int flechaXaux=0;
    int flechaYaux=0;
	
	//Carga la librería nativa con la física del juego
	static {
		// Runs once when LienzoView is first initialized, so the library is bound before any
		// native method below can run, including the createWorld call in the constructor.
		System.loadLibrary("noel");
	}

    /**
     * Game loop thread. Its fields are shared with the UI thread (touch listener, dialog buttons,
     * surface callbacks); the physics step, lanzar, selObj, saveState and restoreState all lock
     * mSurfaceHolder, so a step never overlaps those calls into the native world.
     */
    class LienzoThread extends Thread {        
        public static final int PINA=0;
        public static final int PALO=1;
        public static final int BOLA=2;
        public static final int NOEL=3;
        
        /**
         * mMode holds one of these two values; run() calls updatePhysics only while it equals
         * STATE_RUNNING, but doDraw runs in either state, so a paused game keeps repainting its
         * last positions.
         */
        public static final int STATE_PAUSE=2;
        public static final int STATE_RUNNING=4;
        
        /**
         * Lives left, starting at 3. run() spends one on each frame Noel is found more than 10
         * below the scroll offset, a Grinch hit takes one, and a mini Noel adds one only while
         * fewer than 3 remain. Once it is below 0, run() ends with the "pierde" message. doDraw
         * paints one small icon per remaining life.
         */
        int vidas=3;

        /**
         * Set to true by the close buttons of the win, lose and pause screens before the Game is
         * finished.
         */
        boolean notExist = false;

        /**
         * Recomputed after every physics step from isTheEnd(); when true, run() pauses, leaves its
         * loop and posts "fin", which the view's handler turns into gana().
         */
        boolean finOk=false;
        
        /**
         * Chooses which pair of Noel images doDraw alternates between for the blink: true uses the
         * sack images, false the plain ones. createWorld sets it back to true.
         */
        boolean bag=true;
        
        /**
         * True while the pause dialog is open; doDraw then skips the elapsed-time counter and the
         * ad-hiding message. The Resume button and the help dialog's button clear it.
         */
        boolean estadoPausa=false;
        
        /**
         * Body id of the last sack made by createBag for element types 12 and 13; stays -1 until a
         * level contains one.
         */
        int obBag=-1;
        /**
         * Summed by createWorld: each sack element adds i-1, its slot in barras, and each type 39
         * or 40 element adds one per extra body. createWorld zeroes it first.
         */
        int paintBag=0;
       
        /**
         * Slot in barras (element index minus one) of the last house-like element, types 10, 54,
         * 55 and 68 to 72, that createWorld met.
         */
        int ncasa=0;
        
        /**
         * Number of elements the level resources describe, read by setWorld.
         */
        int tamano=0;
        /**
         * Number of physics bodies actually tracked: tamano plus one per type 39 element and two
         * per type 40. updatePhysics, doDraw and destruir loop up to this, so it must equal the
         * length of elementos and of the position and size lists.
         */
        int tamanoReal=0;
        /**
         * False from createWorld until the first updatePhysics call; doDraw paints bars only when
         * it is true, so bars are never drawn before the physics has placed them.
         */
        boolean funcionando=false;
        /**
         * While this is false and pulsado is set, updatePhysics zeroes all forces on every step,
         * holding the touched object still.
         */
        boolean noFlota=false;
        boolean haySuelo=true;
        /**
         * Id of the ball that lanzar creates; only meaningful while obNActive is true, and selObj
         * destroys the ball when slot 0 is deselected.
         */
        int obN=0;
        boolean obNActive=false;
        /**
         * Point the camera follows, in physics coordinates: the ball while obNActive is true,
         * otherwise Noel's position raised by 50. doDraw scrolls the background from obY.
         */
        int obX=0;
        int obY=0;
        /**
         * Ball angle in degrees, converted from the native value the same way as the bar angles.
         */
        float obA=0;
        
        /** Escala de las fuerzas de lanzamiento */
        int coef=10;
        /** Controla el desplazamiento del fondo */
        int fondoX=0;
        /** Tipo de desplazamiento del fondo */
        int tipoDesplazamiento=2;
        /** Velocidad relativa del fondo */
        int velocidadDesplazamiento=3;
        /** Objetos seleccionados por el usuario */
        boolean[] objetos={false,false,false,false};
          
        /** Barra rota devuelta por la física */
        int ret=-1;
        
        /** Última barra rota ya procesada */
        int retMemo=-1;
        
        /** Transparencia de la barra que se rompe */
        int tiempoRoto=255;
        
        /** Coords de star, estrella lanzada */
        int starX=0;
        int starY=0;
        int starAng=0;
        
        int starXb=0;
        int starYb=0;
        int starAngb=0;
        
        /** Inclinación de noel */
        float inclNoel=0.0f;
        
        /** Pointer to the lander image */
        private Drawable mLanderImage;
        
        /**
         * Empty drawable that permanently replaces a broken bar in barras once its fade-out has
         * finished.
         */
        Drawable blanco;
        
        /**
         * Broken-ice image put into the broken bar's slot while its alpha fades from 255 to 0.
         */
        Drawable hieloroto;
		
		Drawable pinaD;
	
        /** Imagen del borde */
        private Bitmap borde;
        
        /** Imagen de la pina */
        private Bitmap pina;
        
        /** Imagen de noel mini */
        private Bitmap noelnano;
        
        /** Imagen del icono de pause */
        private Bitmap pausa;
        
        Bitmap star;
        Bitmap starb;
        
        /** Imagen de la flecha roja */
        private Drawable flecha;
        
        /** Imagen de la flecha azul */
        private Drawable flechaazul;
        
        /** Width of the frame for the lander */
        private int mLanderWidth;

        /** Height of the frame for the lander */
        private int mLanderHeight;
        
        /** Handler para mostrar u ocultar el anuncio */
        Handler handAd;

        /** Y of lander center. */
        private double mY;
        
        /** X of lander center. */
        private double mX;
        
        /** Handle to the surface manager object we interact with  */
        private SurfaceHolder mSurfaceHolder; 
        
        /** El objeto resources */
        Resources res;
        
        /** El ancho del canvas. Al principio es 0 */
        public int canvasW=0;
        
        /** Booleano que indica si hay que dibujar el nivel */
        boolean pinta;
        
        /** Array de enteros para guardar la variable x de las barras */
        int[] posicionX;

        /** Array de enteros para guardar la variable y de las barras */
        int[] posicionY;
        
        /** Array de enteros para guardar los angulos de las barras */
        int[] angulos;
        
        /** Array de enteros para guardar los angulos iniciales de las barras */
        int[] angulosIniciales;
        
        /** Array de enteros para guardar el ancho de las barras */
        int[] anchos;
        
        /** Array de enteros para guardar el alto de las barras */
        int[] altos;
        
        /** Array de enteros con el tipo de cada elemento del nivel */
        int[] tipo;
        
        /** Array para guardar la posición x de las barras */
        ArrayList<Integer> barX;
        
        /** Array para guardar la posición Y de las barras */
        ArrayList<Integer> barY;
        
        /** Array para guardar los ID de los cuerpos de la física */
        ArrayList<Integer> elementos;
        
        /** Array para guardar las imágenes de las barras */
        ArrayList<Drawable> barras;
        
        /** Array para guardar los angulos de las barras */
        ArrayList<Float> ang;
        /**
         * Starting angle of every tracked body, filled next to ang by createWorld; the piston's
         * two extra bodies get 90.
         */
        ArrayList<Float> angInic;
        
        /** Array para guardar los altos */
        ArrayList<Integer> altosList;
        /** Array para guardar los anchos */
        ArrayList<Integer> anchosList;

        /** Message handler used by thread to interact with the GUI */
        private Handler mHandler;
        
        /** The state of the game: STATE_RUNNING or STATE_PAUSE */
        private int mMode;

        /** Indicate whether the surface has been created & is ready to draw */
        private boolean mRun = false;

        private Paint mLinePaint;

        private Paint mLinePaintBad;

        /** Context for creating resources */
        Context ctx; 
        
        /**
         * Sled drawable for type 10 elements, which add this one instance to barras instead of
         * loading a new copy, so bounds or alpha set through one entry apply to all of them.
         */
        Drawable trineo;        
       
        /** Background image: we use real background */
        private Bitmap mBackgroundImage;

        /**
         * Mountain layer, the middle of the three background layers and the slowest to scroll.
         */
        private Bitmap mBackgroundImageMontana;                      
        
        /**
         * Ground layer, painted last of the three backgrounds and scrolled fastest.
         */
        private Bitmap mBackgroundImageSuelo;
        
        Drawable casa;
        Drawable instDraw;
      
        Drawable oscuro;
      
        /**
         * Five times the sky bitmap height, set at the end of createWorld and carried through
         * saveState and restoreState.
         */
        int topeMovimiento;
        
        Drawable casaluz;
        
        /**
         * Ground, sky and mountain bitmap heights, measured by createWorld; doDraw uses them to
         * size each layer's source and destination rectangles.
         */
        int altosuelo;
        
        int altocielo;
        
        int altomontana;
        
        String nombreMundo;
        
        /**
         * Source of the first argument, 0 to 29, for every touch* call in updatePhysics;
         * createWorld makes a new one.
         */
        Random r;
        
        /**
         * Renders the elapsed seconds at size 40 in the top bar; pantalla renders the level number
         * within its world at size 25.
         */
        DibujarPuntuacion puntuacion;
        
        DibujarPuntuacion pantalla;
        
        /**
         * Surface size in pixels, written by setSurfaceSize from surfaceChanged and reset to 1 by
         * createWorld. doDraw turns an upward physics y into a downward screen y as mCanvasHeight
         * minus y, so bodies only land in place once the real height has arrived.
         */
        private int mCanvasHeight=1;
        private int mCanvasWidth=1;
        
        Boolean adelante=false;
        
        /**
         * Set by lanzable when a touch lands within 70 pixels of the throwable object; read
         * through isThrowale and cleared through setThrowable.
         */
        boolean clickOnThrow=false;
        
        /** Fuerza de lanzamiento */
        int fxMAX=50;
        /**
         * Launch strength per axis before scaling by coef: lanzar sends fxMAX*coef and fyMAX*coef,
         * 500 each with the defaults. setfxyMAX replaces both.
         */
        int fyMAX=50;
        
        /** Variable que indica si se ha pulsado sobre el objeto lanzable */
        boolean pulsado=false;
        
        /** Variable que indica el número de toques realizados */
        int numerotoques=0;
        
        /** Instante de inicio del nivel en milisegundos */
        long tiempoInvertido=0;
        int tiempoSegundos=0;
        /** Tiempo total pausado en milisegundos */
        long tiempoPausado=0;
        /** Instante en que se pausó el juego */
        long tiempoP=0;
        /** Indica si no se debe lanzar noel */
        boolean noSeLanzaNoel=false;
        /** Indica si el nivel tiene alquitran en el fondo */
        boolean alquitran=false;
        /** Indica si noel está sobre alquitran */
        boolean pisoAlquitran=false;
        /** Indica la existencia de unas campanas en el nivel */
        boolean campanas=false;
        /** Indica que acaban de sonar unas campanas */
        boolean campanasSonando=false;
        /** Indica la resolución de la pantalla */
        public int resolucionPantalla=0;
        
        public int widthAdap=480;
      
        /** Tiempos para el parpadeo de Noel */
        long t1=0;
        
        /**
         * Start of the current blink interval in milliseconds; doDraw moves it each time it swaps
         * the Noel image, and t1 holds the time read in that frame.
         */
        long t0=System.currentTimeMillis();
        
        /**
         * True while the eyes-closed Noel image is showing.
         */
        boolean guino=false;
        
        /**
         * When true, doDraw darkens the screen with oscuro and draws instDraw over it.
         */
        boolean instruccion=false;

        /**
         * Level number, set by setLevel. Levels come in worlds of ten, so level 14 is world 1 and
         * level 36 world 3; doDraw shows nivel%10, and the win screen uses the same remainder to
         * choose its result code.
         */
        int nivel;
        
        /**
         * World index that creaBitmaps uses to pick the background layers and that doDraw uses to
         * slow the parallax, dividing each layer factor by mundo+1.
         */
        int mundo;
        
        /**
         * Set by createWorld when the level has element type 59, 85, 86, 87 or 88; updatePhysics
         * asks the native code about clock, mini Noel, Grinch, gingerbread or candy contacts only
         * when the matching flag is set.
         */
        boolean hayReloj=false;
    	boolean hayMiniNoel=false;
    	boolean hayGrinch=false;
    	boolean hayGinger=false;
    	boolean hayStick=false;
    	
    	/**
    	 * Per-level second argument for the matching touch* native call, assigned in setWorld; a
    	 * level whose case does not set one leaves the field as it was.
    	 */
    	int interReloj=0;
    	int interMiniNoel=0;
    	int interGrinch=0;
    	int interGinger=0;
    	int interStick=0;
        
    	String bmips="";
    	int Nbmips=0;
    	
    	/**
    	 * First argument that updatePhysics passes to step on every frame, set from outside
    	 * through setPasos.
    	 */
    	int pasos=0;
    	
    	/**
    	 * Constructor para la clase.
    	 *            
    	 * @param surfaceHolder. Superficie de dibujo               
    	 * @param context. Contexto donde opera la vista          
    	 * @param handler. El handler para manejar la GUI             
    	 * */
        public LienzoThread(SurfaceHolder surfaceHolder, Context context,
                Handler handler) {
        	// Stores the context and handler and builds the paints and empty lists, but makes no
        	// bitmaps or bodies. setLevel has to run before the thread draws, because doDraw reads
        	// the bitmaps and lists that it fills.
        	ctx=context;
            noFlota=false;
            haySuelo=true;
            hayReloj=false;
            instruccion=false;
            fxMAX=50;
            fyMAX=50;
            // Get handles to some important objects
            mSurfaceHolder = surfaceHolder;
            mHandler = handler;
            // This assigns the enclosing view's mContext; the thread has no field of that name.
            mContext = context;
            res = context.getResources();
            // Initialize paint to draw the line.             
            mLinePaint = new Paint();
            mLinePaint.setAntiAlias(true);
            mLinePaint.setARGB(255, 255, 255, 255);      
            // Initialize paint to draw the line if the level is not satisfied
            mLinePaintBad = new Paint();
            mLinePaintBad.setAntiAlias(true);
            mLinePaintBad.setARGB(255, 120,180, 0);      
            // Initial position of the lander
            mX = mLanderWidth;
            mY = mLanderHeight*2;
         // Created once per thread. createWorld only appends to these lists, so any list it fills
         // must be emptied before a second createWorld on the same thread, or indexes stop
         // matching elementos.
         barX = new ArrayList<Integer>();
         barY = new ArrayList<Integer>();
         elementos = new ArrayList<Integer>();
         barras = new ArrayList<Drawable>();
         ang = new ArrayList<Float>();
         angInic = new ArrayList<Float>();
         altosList = new ArrayList<Integer>();
         anchosList = new ArrayList<Integer>();
         
        }
        
        // Lee la información de la CPU
        private String readCPUinfo() {
            
            String result = "";
            try {
                    String[] args = { "/system/bin/cat", "/proc/cpuinfo" };
                    ProcessBuilder cmd = new ProcessBuilder(args);


                    Process process = cmd.start();

                    InputStream in = process.getInputStream();

                    byte[] re = new byte[1024];

                    while (in.read(re) != -1) {

                            System.out.println(new String(re));

                            result = result + new String(re);

                    }

                    in.close();

            } catch (IOException ex) {

                    ex.printStackTrace();

            }

            return result;

        }
         
         private String obtenerBogoMIPS(){
        	 String datos = readCPUinfo();
        	 int posicionInicial = datos.indexOf("BogoMIPS");
        	 int posicionFinal= datos.indexOf("Features");
        	 datos = datos.substring(posicionInicial,posicionFinal);
        	 
    		 return datos;        	 
         }
         
        /* Crea los bitmaps que usará el juego */
        public void creaBitmaps(){

    		// Loads every image the level draws: the broken-bar pair, then per screen density
    		// Noel, the arrows, sled, pine cone, border, pause icon and small Noel, and per world
    		// the three background layers. It needs mundo from setLevel, and createWorld needs its
    		// background bitmaps.
    		blanco=ctx.getResources().getDrawable(R.drawable.blanco);
        	hieloroto=ctx.getResources().getDrawable(R.drawable.barrahielorota);
        	
        	
        	// A DENSITY_HIGH (240 dpi) screen loads noelsaco as the starting Noel image, with full-size
        	// backgrounds. Any other value loads papanoel and the mini backgrounds.
        	if (resolucionPantalla==DisplayMetrics.DENSITY_HIGH){
	            mLanderImage = ctx.getResources().getDrawable(R.drawable.noelsaco);
	            flecha=ctx.getResources().getDrawable(R.drawable.flecha);
	            flechaazul=ctx.getResources().getDrawable(R.drawable.flechaazul);
	           
		        trineo=ctx.getResources().getDrawable(R.drawable.trineo);
		        
		        pinaD=ctx.getResources().getDrawable(R.drawable.pina);
		        // Bitmap copy of the pine cone; selObj swaps it between the normal and the
		        // selected image.
		        pina= BitmapFactory.decodeResource(res, R.drawable.pina);
		        borde=BitmapFactory.decodeResource(res, R.drawable.borde);
		        pausa=BitmapFactory.decodeResource(res, R.drawable.pause);
		        noelnano=BitmapFactory.decodeResource(res, R.drawable.noelsaconano);
		        
		        // getResources() here is the view's own, which gives the same resources as res.
		        star =BitmapFactory.decodeResource(getResources(), R.drawable.fugaz);
		        starb=BitmapFactory.decodeResource(getResources(), R.drawable.estrellafugaz); 
        	
		        
        	// Worlds 0 to 4 each get their own ground and mountain images while the sky is shared;
        	// any other mundo leaves the three background fields unchanged.
        	switch(mundo){
	        	case 0:
			        mBackgroundImage=BitmapFactory.decodeResource(res, R.drawable.auroraborealjump);
			        mBackgroundImageSuelo=BitmapFactory.decodeResource(res, R.drawable.suelojump);
			        mBackgroundImageMontana= BitmapFactory.decodeResource(res, R.drawable.mountains);
		        	break;
	        	case 1:
			        mBackgroundImage=BitmapFactory.decodeResource(res, R.drawable.auroraborealjump);
			        mBackgroundImageSuelo=BitmapFactory.decodeResource(res, R.drawable.suelojump2);
			        mBackgroundImageMontana= BitmapFactory.decodeResource(res, R.drawable.mountains2);	        		
	        	break;
	        	case 2:
			        mBackgroundImage=BitmapFactory.decodeResource(res, R.drawable.auroraborealjump);
			        mBackgroundImageSuelo=BitmapFactory.decodeResource(res, R.drawable.suelojump3);
			        mBackgroundImageMontana= BitmapFactory.decodeResource(res, R.drawable.mountains3);	        		
	        	break;
	        	case 3:
			        mBackgroundImage=BitmapFactory.decodeResource(res, R.drawable.auroraborealjump);
			        mBackgroundImageSuelo=BitmapFactory.decodeResource(res, R.drawable.suelojump4);
			        mBackgroundImageMontana= BitmapFactory.decodeResource(res, R.drawable.mountains4);	        		
	        	break;
	        	case 4:
			        mBackgroundImage=BitmapFactory.decodeResource(res, R.drawable.auroraborealjump);
			        mBackgroundImageSuelo=BitmapFactory.decodeResource(res, R.drawable.suelojump5);
			        mBackgroundImageMontana= BitmapFactory.decodeResource(res, R.drawable.mountains5);	        		
	        	break;
        	}
	        
        	}else{
        		mLanderImage = ctx.getResources().getDrawable(R.drawable.papanoel);
	            
	            flecha=ctx.getResources().getDrawable(R.drawable.flecha);
	            flechaazul=ctx.getResources().getDrawable(R.drawable.flechaazul);
	            
		        trineo=ctx.getResources().getDrawable(R.drawable.trineo);
		        
		        pinaD=ctx.getResources().getDrawable(R.drawable.pina);
		        pina= BitmapFactory.decodeResource(res, R.drawable.pina);
		        borde=BitmapFactory.decodeResource(res, R.drawable.borde);
		        pausa=BitmapFactory.decodeResource(res, R.drawable.pause);
		        noelnano=BitmapFactory.decodeResource(res, R.drawable.noelsaconano);
		        
		        star =BitmapFactory.decodeResource(getResources(), R.drawable.fugaz);
		        starb=BitmapFactory.decodeResource(getResources(), R.drawable.estrellafugaz); 
        	
		        
		        // Same choices with the smaller sky and ground images; worlds 0 and 1 still take
		        // the full-size mountain images.
		        switch(mundo){
			        case 0:        		
				        mBackgroundImage=BitmapFactory.decodeResource(res, R.drawable.auroraborealjumpmini);
				        mBackgroundImageSuelo=BitmapFactory.decodeResource(res, R.drawable.suelojumpmini);
				        mBackgroundImageMontana= BitmapFactory.decodeResource(res, R.drawable.mountains);
			        	break;
			        case 1:
				        mBackgroundImage=BitmapFactory.decodeResource(res, R.drawable.auroraborealjumpmini);
				        mBackgroundImageSuelo=BitmapFactory.decodeResource(res, R.drawable.suelojump2mini);
				        mBackgroundImageMontana= BitmapFactory.decodeResource(res, R.drawable.mountains2);	        		
			        	break;
			        case 2:
				        mBackgroundImage=BitmapFactory.decodeResource(res, R.drawable.auroraborealjumpmini);
				        mBackgroundImageSuelo=BitmapFactory.decodeResource(res, R.drawable.suelojump3mini);
				        mBackgroundImageMontana= BitmapFactory.decodeResource(res, R.drawable.mountains3mini);	        		
			        	break;
			        case 3:  
				        mBackgroundImage=BitmapFactory.decodeResource(res, R.drawable.auroraborealjumpmini);
				        mBackgroundImageSuelo=BitmapFactory.decodeResource(res, R.drawable.suelojump4mini);
				        mBackgroundImageMontana= BitmapFactory.decodeResource(res, R.drawable.mountains4mini);	        		
			        	break;
			        case 4:
				        mBackgroundImage=BitmapFactory.decodeResource(res, R.drawable.auroraborealjumpmini);
				        mBackgroundImageSuelo=BitmapFactory.decodeResource(res, R.drawable.suelojump5mini);
				        mBackgroundImageMontana= BitmapFactory.decodeResource(res, R.drawable.mountains5mini);	        		
			        	break;
		        }
        	}
            // Get the handles to more graphical objects	        
	        mLanderWidth = mLanderImage.getIntrinsicWidth();
            mLanderHeight = mLanderImage.getIntrinsicHeight();	        
            
        }
        /* Crea el nivel y los bitmaps que usará el juego */
        public void crear(){

    	// The order matters: gravity is set in the native world first, setWorld loads the level
    	// arrays, creaBitmaps needs mundo, and createWorld needs both the arrays and the bitmap
    	// heights. Since doDraw flips y, the negative value pulls bodies toward the bottom of the
    	// screen.
    	setGravity(-10);
    	
    	setWorld(nivel);
    	
    	creaBitmaps();  	    	
    	
        createWorld();
        
        // Starts in running mode, so the first pass of run() already steps the physics.
        mMode=STATE_RUNNING;
	}
        
        /* Setter para el nivel del juego */
        public void setLevel(int l){
        	// Sets the level, derives its world and rebuilds everything for it; setLevel(21), for
        	// example, gives mundo (21-1)/10 = 2.
        	nivel=l;
        	mundo=(nivel-1)/10;
        	crear();
        }
        public void setPasos(int p){
        	pasos=p;
        }
        /* Getter para el nivel del juego */
        public int getLevel(){
        	return nivel;
        }
        /* Asigna al mundo los bitmaps y prepara las variables
         * para el juego  */
        public void createWorld(){
        
        	// Resets per-level state and builds drawables and physics bodies from the arrays
        	// setWorld loaded. Element 0 is the throwable Noel: it gets a body and list entries
        	// but no barras drawable, which is why barras is filled from element 1 and doDraw
        	// reads barras.get(i-1).
        	finOk=false;
        	
        	r = new Random();
        	bag=true;
        	
        	estadoPausa=false;
            
            // Initial position of the lander
            mX = mLanderWidth;
            mY = mLanderHeight*2;
            // Fuerza del lanzamiento
            fxMAX=50;
            fyMAX=50;
            
            coef=10;
            
            // Bloquea el dibujo de las barras hasta el primer paso de la física
            funcionando=false;
            // Inicialización del fondo
            fondoX=0;
        	
            // Velocidad
            tipoDesplazamiento=2;
            velocidadDesplazamiento=3;
            mCanvasHeight=1;
            mCanvasWidth=1;
          	adelante=false;
              
        	clickOnThrow=false;
        	
        	numerotoques=0;
        	
        	noSeLanzaNoel=false;
        	
        	alquitran=false;
        	pisoAlquitran=false;
        	campanas=false;
        	
        	campanasSonando=false;
        	
        	paintBag=0;
        	ncasa=0;        	
        	
        	// Start time of the level. A clock hit adds 5000 to it, which lowers both the timer
        	// shown by doDraw and the score in gana by 5 seconds.
        	tiempoInvertido=System.currentTimeMillis();
        	
        	
        	// These heights require creaBitmaps to have loaded the three background bitmaps first.
        	altosuelo=mBackgroundImageSuelo.getHeight();
        	altocielo=mBackgroundImage.getHeight();
        	altomontana=mBackgroundImageMontana.getHeight();
        	
        	puntuacion= new DibujarPuntuacion(numerotoques,ctx,40);
        	
        	pantalla= new DibujarPuntuacion(numerotoques,ctx,25);
        	
            // Both at -1 means no bar is fading out when the level starts.
            ret=-1;
            
            retMemo=-1;
            
            tiempoRoto=255;
            
        	// Handler to the Ad            
            handAd = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                	switch(msg.what){
                	case 1:
                		AdView adv = (AdView) g.findViewById(R.id.adgame);
                		// The lookup can return null when the current layout has no view with that
                		// id, so the visibility only changes when the view is found.
                		if (adv!=null)
                			adv.setVisibility(AdView.GONE);
                	break;
                	case 2:
                		AdView advv = (AdView) g.findViewById(R.id.adgame);
                		if (advv!=null)
                			advv.setVisibility(AdView.VISIBLE);
                	break;
                	}
                }
			};	 
        	// Starts equal to tamano; types 39 and 40 below raise it for their extra bodies.
        	tamanoReal=tamano;
        	
        	// Starts at 1 because element 0 is Noel, drawn from mLanderImage, so barras slot k
        	// belongs to element k+1. Types without a case here add no drawable.
        	for (int i=1; i<tamano;i++){
        		switch(tipo[i]){
	        		case 1:
	        			barras.add(res.getDrawable(R.drawable.barra));
	        			break;
	        		case 2:
	        			barras.add(res.getDrawable(R.drawable.barra));
	        			break;
	        		case 3:
	        			barras.add(res.getDrawable(R.drawable.barra));
	        			break;
	        		case 4:
	        			barras.add(res.getDrawable(R.drawable.barraclavocentro));
	        			break;
	        		case 5:
	        			barras.add(res.getDrawable(R.drawable.madera));
	        			break;
	        		case 6:
	        			barras.add(res.getDrawable(R.drawable.hielo));
	        			break;
	        		case 7:
	        			barras.add(res.getDrawable(R.drawable.barrahielo));
	        			break;
	        		case 8:
	        			barras.add(res.getDrawable(R.drawable.piedracircular));
	        			break;
	        		case 10:
	        			barras.add(trineo);
	        			// Type 10 reuses the shared trineo drawable and records this element's
	        			// barras slot in ncasa.
	        			ncasa=i-1;
	        			break;
	        		case 11:
	        			barras.add(res.getDrawable(R.drawable.trineo));
	        			break;
	        		case 12:
	        			// Sack elements add their barras slot, i-1, into paintBag.
	        			paintBag+=i-1;
	        			barras.add(res.getDrawable(R.drawable.saco));
	        			break;
	        		case 13:
	        			paintBag+=i-1;
	        			barras.add(res.getDrawable(R.drawable.saco));
	        			break;
	        		case 14:
	        			barras.add(res.getDrawable(R.drawable.barra));
	        			break;
	        		case 20:
	        			barras.add(res.getDrawable(R.drawable.barraclavocentro));
	        			break;
	        		case 21:
	        			barras.add(res.getDrawable(R.drawable.barraclavocentro));
	        			break;
	        		case 22:
	        			barras.add(res.getDrawable(R.drawable.muelle));
	        			break;
	        		case 23:
	        			barras.add(res.getDrawable(R.drawable.barraclavocentro));
	        			break;
	        		case 24:
	        			barras.add(res.getDrawable(R.drawable.barraclavocentro));
	        			break;
	        		case 25:
	        			barras.add(res.getDrawable(R.drawable.barraclavocentro));
	        			break;
	        		case 26:
	        			barras.add(res.getDrawable(R.drawable.barraclavocentro));
	        			break;
	        		case 27:
	        			barras.add(res.getDrawable(R.drawable.barraclavocentro));
	        			break;
	        		case 28:
	        			barras.add(res.getDrawable(R.drawable.barraclavocentro));
	        			break;
	        		case 29:
	        			barras.add(res.getDrawable(R.drawable.barraclavocentro));
	        			break;
	        		case 30:
	        			barras.add(res.getDrawable(R.drawable.barra));
	        			break;
	        		case 31:
	        			barras.add(res.getDrawable(R.drawable.madera));
	        			break;
	        		case 32:
	        			barras.add(res.getDrawable(R.drawable.barraclavocentro));
	        			break;
	        		case 33:
	        			barras.add(res.getDrawable(R.drawable.barraclavocentro));
	        			break;
	        		case 34:
	        			barras.add(res.getDrawable(R.drawable.muelle));
	        			break;
	        		case 35:
	        			barras.add(res.getDrawable(R.drawable.muelle));
	        			break;
	        		case 36:
	        			barras.add(res.getDrawable(R.drawable.barraclavocentro));
	        			break;
	        			
	        		case 38:	        			
	        			barras.add(res.getDrawable(R.drawable.fango));
	        			break;
	        		case 39:	        			
	        			barras.add(res.getDrawable(R.drawable.barra));
	        			// Type 39 creates two bodies, so it needs two drawables and counts one
	        			// extra tracked body.
	        			barras.add(res.getDrawable(R.drawable.barra));	        			
	        			tamanoReal++;
	        			paintBag++;
	        			break;
	        		case 40:
	        			// Type 40 creates three bodies: three drawables and two extra tracked
	        			// bodies.
	        			barras.add(res.getDrawable(R.drawable.barra));
	        			barras.add(res.getDrawable(R.drawable.barra));	        			
	        			barras.add(res.getDrawable(R.drawable.barra));	
	        			tamanoReal++;
	        			tamanoReal++;
	        			paintBag++;
	        			paintBag++;
	        			break;
	        		case 41:
	        			barras.add(res.getDrawable(R.drawable.bate));
	        			break;
	        		case 42:
	        			barras.add(res.getDrawable(R.drawable.piedracircular));
	        			break;
	        		case 43:
	        			barras.add(res.getDrawable(R.drawable.piedracircular));
	        			break;
	        		case 50:
	        			barras.add(res.getDrawable(R.drawable.barrahielo));
	        			break;
	        		case 51:
	        			barras.add(res.getDrawable(R.drawable.barraglobos));
	        			break;
	        		case 52:
	        			barras.add(res.getDrawable(R.drawable.barrapuertatres));
	        			break;
	        		case 53:
	        			barras.add(res.getDrawable(R.drawable.barraglobos));
	        			break;
	        		case 54:
	        			// Type 54 records a house slot but adds no drawable.
	        			ncasa=i-1;
	        			break;
	        		case 55:
	        			barras.add(casa);
	        			ncasa=i-1;
	        			break;
	        		case 56:
	        			barras.add(res.getDrawable(R.drawable.hielo));
	        			break;
	        		case 57:
	        			barras.add(res.getDrawable(R.drawable.trineo));
	        			break;
	        		case 58:	        			
	        			barras.add(res.getDrawable(R.drawable.campanas));
	        			break;
	        		case 59:
	        			barras.add(res.getDrawable(R.drawable.relojamarillo));
	        			break;
	        		case 60:
	        			barras.add(res.getDrawable(R.drawable.barrapuertauno));
	        			break;
	        		case 61:	        			
	        			barras.add(res.getDrawable(R.drawable.barra));
	        			break;
	        		case 62:	        			
	        			barras.add(res.getDrawable(R.drawable.barrapuertauno));
	        			break;
	        		case 63:	        			
	        			barras.add(res.getDrawable(R.drawable.barrapuertauno));
	        			break;
	        		case 64:	        			
	        			barras.add(res.getDrawable(R.drawable.trineo));
	        			break;
	        		case 65:	        			
	        			barras.add(res.getDrawable(R.drawable.barrapuertatres));
	        			break;
	        		case 66:	        			
	        			barras.add(res.getDrawable(R.drawable.barrapuertatres));
	        			break;
	        		case 67:	        			
	        			barras.add(res.getDrawable(R.drawable.barrapuertatres));
	        			break;
	        		case 68:
	        			barras.add(casa);
	        			ncasa=i-1;
	        			break;
	        			
	        		case 69:
	        			barras.add(casa);
	        			ncasa=i-1;
	        			break;
	        			
	        		case 70:
	        			barras.add(casa);
	        			ncasa=i-1;
	        			break;
	        		case 71:
	        			barras.add(casa);
	        			ncasa=i-1;
	        			break;
	        		case 72:
	        			barras.add(casa);
	        			ncasa=i-1;
	        			break;
	        		case 73:
	        			barras.add(res.getDrawable(R.drawable.bate));
	        			break;
	        		case 74:
	        			barras.add(res.getDrawable(R.drawable.barrapuertauno));
	        			break;
	        		case 75:
	        			barras.add(res.getDrawable(R.drawable.bate));
	        			break;
	        		case 76:
	        			barras.add(res.getDrawable(R.drawable.barrapuertatres));
	        			break;
	        		case 77:
	        			barras.add(res.getDrawable(R.drawable.barrapuertauno));
	        			break;
	        		case 78:
	        			barras.add(res.getDrawable(R.drawable.barrapuertauno));
	        			break;
	        		case 79:
	        			barras.add(res.getDrawable(R.drawable.barrapuertatres));
	        			break;
	        		case 80:
	        			barras.add(res.getDrawable(R.drawable.barrapuertatres));
	        			break;
	        		case 81:
	        			barras.add(res.getDrawable(R.drawable.barrapuertatres));
	        			break;
	        		case 82:
	        			barras.add(res.getDrawable(R.drawable.barrapuertauno));
	        			break;
	        		case 83:
	        			barras.add(res.getDrawable(R.drawable.bate));
	        			break;
	        		case 84:
	        			barras.add(res.getDrawable(R.drawable.barrapuertatres));
	        			break;
	        		case 85:
	        			// Types 85 to 88 also raise the flags that make updatePhysics poll the
	        			// matching touch* call.
	        			hayMiniNoel=true;
	        			barras.add(res.getDrawable(R.drawable.noelsaconano));
	        			break;
	        		case 86:
	        			hayGrinch=true;
	        			barras.add(res.getDrawable(R.drawable.grinch));
	        			break;
	        		case 87:
	        			hayGinger=true;
	        			barras.add(res.getDrawable(R.drawable.gingerbread));
	        			break;
	        		case 88:
	        			hayStick=true;
	        			barras.add(res.getDrawable(R.drawable.candy));
	        			break;
	        		default:	        			
	        			break;
        		}
        	}    
        	// The ground is a box at x 16, y 0, 40 wide and 5 high in the native world's units,
        	// created before any level body.
        	if(haySuelo){
        		suelo=createGround(16.0f, 0.0f, 40.0f, 5.0f);
        	}
  	
           	// This loop runs from 0, so Noel also gets a body. Each element appends one entry to
           	// barX, barY, ang, angInic, anchosList and altosList and one id to elementos, keeping
           	// them aligned by index; types 39 and 40 append extra aligned entries. Angles go to
           	// the native side multiplied by 1000 as integers.
           	for (int i=0; i<tamano;i++){  
        		barX.add(posicionX[i]);
        		barY.add(posicionY[i]); 
        		ang.add((float)angulos[i]); 
        		angInic.add((float)angulos[i]);
        		anchosList.add(anchos[i]);
        		altosList.add(altos[i]);
        		switch(tipo[i]){
	        		case 0:        			
	        			// Type 0 is a circle of kind 0; type 37 further down uses kind 1.
	        			elementos.add(createCircle(posicionX[i], posicionY[i], 0)); 
	        			break;
	        		case 1:
	        			elementos.add(createBox(posicionX[i], posicionY[i], anchos[i],altos[i],angulos[i]*1000,100,5,3)); 
	        			break;
	        		case 2:
	        			elementos.add(createSolidBox(posicionX[i], posicionY[i], anchos[i]-30,altos[i],angulos[i]*1000)); 
	        			break;
	        		case 3:
	        			elementos.add(createLMovBox(posicionX[i], posicionY[i], anchos[i],altos[i],angulos[i]*1000,100,5,0)); 
	        			break;
	        		case 4:
	        			elementos.add(createTopJBox(posicionX[i], posicionY[i], anchos[i],altos[i],angulos[i]*1000,0,10));
	        			break;
	        		case 5:
	        			elementos.add(createBox(posicionX[i], posicionY[i], anchos[i],altos[i],angulos[i]*1000,200,5,3)); 
	        			break;
	        		case 6:
	        			elementos.add(createBox(posicionX[i], posicionY[i], anchos[i],altos[i],angulos[i]*1000,1200,1,1)); 
	        			break;
	        		case 7:
	        			elementos.add(createSolidIceBox(posicionX[i], posicionY[i], (anchos[i]-30),altos[i],angulos[i]*1000));
	        			break;
	        		case 8:
	        			elementos.add(createSphere(posicionX[i], posicionY[i],anchos[i]/2,1000,50,1));
	        			break;
	        		case 10:
	        			elementos.add(createHome(posicionX[i], posicionY[i],anchos[i],altos[i],angulos[i]*1000));
	        			break;
	        		case 11:
	        			elementos.add(createMovBox(posicionX[i], posicionY[i], anchos[i],altos[i]/6,angulos[i]*1000,100,5,3,25,5));
	        			break;
	        		case 12:
	        			// Sacks: type 12 passes kind 0 and type 13 kind 1, and the id is kept in
	        			// obBag as well as in elementos.
	        			obBag=createBag(posicionX[i], posicionY[i],0);
	        			elementos.add(obBag);
	        			break;
	        		case 13:
	        			obBag=createBag(posicionX[i], posicionY[i],1);
	        			elementos.add(obBag);
	        			break;
	        		case 14:
	        			elementos.add(createMovBox(posicionX[i], posicionY[i], anchos[i],altos[i]/6,angulos[i]*1000,100,5,3,18,12));
	        			break;
	        		case 15:
	        			elementos.add(createHomeDos(posicionX[i], posicionY[i],anchos[i],altos[i],angulos[i]*1000));
	        			break;
	        		case 16:
	        			elementos.add(createHomeTres(posicionX[i], posicionY[i],anchos[i],altos[i],angulos[i]*1000));
	        			break;
	        		case 20:
	        			elementos.add(createTopJBox(posicionX[i], posicionY[i], anchos[i],altos[i],angulos[i]*1000,500,10000));
	        			break;
	        		case 21:
	        			elementos.add(createHammer(posicionX[i], posicionY[i], anchos[i],altos[i],angulos[i]*1000,0,10));
	        			break;
	        		case 22:
	        			elementos.add(createMuelle(posicionX[i], posicionY[i], anchos[i],altos[i],angulos[i]*1000,50,100000,15));
	        			break;
	        		case 23:
	        			elementos.add(createHammer(posicionX[i], posicionY[i], anchos[i],altos[i],angulos[i]*1000,600,100000));
	        			break;
	        		case 24:
	        			elementos.add(createTopJBox(posicionX[i], posicionY[i], anchos[i],altos[i],angulos[i]*1000,-500,10000));
	        			break;
	        		case 25:
	        			elementos.add(createVerticalHammer(posicionX[i], posicionY[i], anchos[i],altos[i],angulos[i]*1000,0,10));
	        			break;
	        		case 26:
	        			elementos.add(createHammer(posicionX[i], posicionY[i], anchos[i],altos[i],angulos[i]*1000,500,20));
	        			break;
	        		case 27:
	        			elementos.add(createHammer(posicionX[i], posicionY[i], anchos[i],altos[i],angulos[i]*1000,500,30));
	        			break;
	        		case 28:
	        			elementos.add(createHammerIzq(posicionX[i], posicionY[i], anchos[i],altos[i],angulos[i]*1000,-500,20));
	        			break;
	        		case 29:
	        			elementos.add(createHammerIzq(posicionX[i], posicionY[i], anchos[i],altos[i],angulos[i]*1000,-500,30));
	        			break;
	        		case 30:
	        			elementos.add(createBox(posicionX[i], posicionY[i],anchos[i],altos[i],angulos[i]*1000,50,2,3));
	        			break;
	        		case 31:
	        			elementos.add(createBox(posicionX[i], posicionY[i], anchos[i], altos[i],angulos[i]*1000,100,2,3)); 
	        			break;
	        		case 32:
	        			elementos.add(createVerticalHammerInf(posicionX[i], posicionY[i], anchos[i],altos[i],angulos[i]*1000,0,10));
	        			break;
	        		case 33:
	        			elementos.add(createHammerIzq(posicionX[i], posicionY[i], anchos[i],altos[i],angulos[i]*1000,0,20));
	        			break;
	        		case 34:
	        			elementos.add(createMuelle(posicionX[i], posicionY[i], anchos[i],altos[i],angulos[i]*1000,50,100000,17));  
	        			break;
	        		case 35:
	        			elementos.add(createElasticBox(posicionX[i], posicionY[i], anchos[i], altos[i],angulos[i]*1000,125)); 
	        			break;
	        		case 36:
	        			elementos.add(createHammer(posicionX[i], posicionY[i], anchos[i],altos[i],angulos[i]*1000,500,100));
	        			break;
	        			
	        		case 37:
	        			elementos.add(createCircle(posicionX[i], posicionY[i], 1));
	        			break;
	        		case 38:
	        			// Type 38 marks the level as having tar and creates its box through
	        			// createGravityBox.
	        			alquitran=true;
	        			elementos.add(createGravityBox(posicionX[i], posicionY[i], anchos[i], altos[i],angulos[i]*1000)); 
	        			break;
	        			
	        		case 39:   
	        			// The returned id is treated as the second of two consecutive bodies, so
	        			// e-1 and e are both tracked. The second bar's entry is placed half a
	        			// width right of and above the first, with angle 0: x 100, y 200 and width
	        			// 60 give 130 and 230.
	        			int e=createTwoBars(posicionX[i], posicionY[i], anchos[i],altos[i],angulos[i]*1000,0,10);
	        			elementos.add(e-1);
	        			elementos.add(e);
	        			barX.add(posicionX[i]+anchos[i]/2);
	        			barY.add(posicionY[i]+anchos[i]/2);
	        			ang.add((float)0); 
	        			angInic.add((float)angulos[i]);
	        			anchosList.add(anchos[i]);
	        			altosList.add(altos[i]);
	        			
	        			break;
	        		case 40:   
	        			// Piston: the three bodies are taken as ePist-2 to ePist. Two extra
	        			// entries follow, both at 90 degrees: one half a width above the base, and
	        			// one a full width above whose width comes from altos and whose height is
	        			// half of anchos.
	        			int ePist=createPiston(posicionX[i], posicionY[i], anchos[i],altos[i],angulos[i]*1000,600,200000);
	        			elementos.add(ePist-2);
	        			elementos.add(ePist-1);
	        			elementos.add(ePist);
	        			barX.add(posicionX[i]);
	        			barY.add(posicionY[i]+anchos[i]/2);
	        			ang.add((float)90); 
	        			angInic.add((float)90);
	        			anchosList.add(anchos[i]);
	        			altosList.add(altos[i]);
	        			
	        			barX.add(posicionX[i]);
	        			barY.add(posicionY[i]+anchos[i]);
	        			ang.add((float)90); 
	        			angInic.add((float)90);
	        			altosList.add(anchos[i]/2);
	        			anchosList.add(altos[i]);
	        			
	        			break;
	        		case 41:
	        			elementos.add(createHammer(posicionX[i], posicionY[i], anchos[i],altos[i],angulos[i]*1000,-500,5000));
	        			break;
	        			
	        		case 42:	        			
	        			// Types 42 and 43 shift the sphere centre right by a full width and differ
	        			// only in the density argument, 1000 against 100.
	        			elementos.add(createSphere(posicionX[i]+anchos[i], posicionY[i],anchos[i]/2,1000,50,1));
	        			break;
	        		case 43:	        			
	        			elementos.add(createSphere(posicionX[i]+anchos[i], posicionY[i],anchos[i]/2,100,50,1));
	        			break;
	        		case 50:	        			
	        			elementos.add(createBox(posicionX[i], posicionY[i], anchos[i],altos[i],angulos[i]*1000,30,1,1)); 
	        			break;
	        		case 51:	        			
	        			elementos.add(createElasticBox(posicionX[i], posicionY[i], anchos[i], altos[i],angulos[i]*1000,225)); 
	        			break;
	        		case 52:	        			
	        			elementos.add(createHammerIzq(posicionX[i], posicionY[i], anchos[i],altos[i],angulos[i]*1000,-500,60));
	        			break;
	        		case 53:	        			
	        			elementos.add(createElasticBox(posicionX[i], posicionY[i], anchos[i], altos[i],angulos[i]*1000,150)); 
	        			break;
	        		case 54:
	        			elementos.add(createSolidBox(posicionX[i], posicionY[i], anchos[i],altos[i],angulos[i]*1000)); 
	        			break;
	        		case 55:
	        			elementos.add(createHomeNueve(posicionX[i], posicionY[i],anchos[i],altos[i],angulos[i]*1000));
	        			break;
	        		case 56:
	        			elementos.add(createBox(posicionX[i], posicionY[i], anchos[i], altos[i],angulos[i]*1000,30,1,1));
	        			break;
	        		case 57:
	        			elementos.add(createMovBox(posicionX[i], posicionY[i], anchos[i],altos[i]/6,angulos[i]*1000,100,5,3,3,3));
	        			break;
	        		case 58:
	        			// Bells are created at a sixth of their listed width and height and set
	        			// campanas.
	        			elementos.add(createBell(posicionX[i], posicionY[i], anchos[i]/6,altos[i]/6,angulos[i]*1000,0,1));
	        			campanas=true;
	        			break;
	        		case 59:
	        			hayReloj=true;
	        			// The clock, like types 85 to 88, uses a third of the listed width as its
	        			// size.
	        			elementos.add(createClock(posicionX[i], posicionY[i],anchos[i]/3));
	        			break;
	        		case 60:	        			
	        			elementos.add(createHammer(posicionX[i], posicionY[i], anchos[i],altos[i],angulos[i]*1000,-500,60));
	        			break;
	        		case 61:	        			
	        			elementos.add(createBox(posicionX[i], posicionY[i],anchos[i],altos[i],angulos[i]*1000,300,7,7));
	        			break;
	        		case 62:
	        			elementos.add(createVerticalHammer(posicionX[i], posicionY[i], anchos[i],altos[i],angulos[i]*1000,500,60));
	        			break;
	        		case 63:
	        			elementos.add(createVerticalHammer(posicionX[i], posicionY[i], anchos[i],altos[i],angulos[i]*1000,-500,60));
	        			break;
	        			
	        		case 64:
	        			elementos.add(createMovBox(posicionX[i], posicionY[i], anchos[i],altos[i]/6,angulos[i]*1000,100,5,3,25,15));
	        			break;
	        		case 65:
	        			elementos.add(createHammerIzq(posicionX[i], posicionY[i], anchos[i],altos[i],angulos[i]*1000,500,60));
	        			break;
	        		case 66:
	        			elementos.add(createVerticalHammerInf(posicionX[i], posicionY[i], anchos[i],altos[i],angulos[i]*1000,500,60));
	        			break;
	        		case 67:
	        			elementos.add(createVerticalHammerInf(posicionX[i], posicionY[i], anchos[i],altos[i],angulos[i]*1000,-500,60));
	        			break;
	        		case 68:
	        			elementos.add(createHomeDos(posicionX[i], posicionY[i],anchos[i],altos[i],angulos[i]*1000));
	        			break;
	        		case 69:
	        			elementos.add(createHomeCinco(posicionX[i], posicionY[i],anchos[i],altos[i],angulos[i]*1000));
	        			break;
	        		case 70:
	        			elementos.add(createHomeSiete(posicionX[i], posicionY[i],anchos[i],altos[i],angulos[i]*1000));
	        			break;
	        		case 71:
	        			elementos.add(createHomeOcho(posicionX[i], posicionY[i],anchos[i],altos[i],angulos[i]*1000));
	        			break;
	        		case 72:
	        			elementos.add(createHomeNueve(posicionX[i], posicionY[i],anchos[i],altos[i],angulos[i]*1000));
	        			break;
	        			
	        		case 73:
	        			elementos.add(createHammer(posicionX[i], posicionY[i], anchos[i],altos[i],angulos[i]*1000,-500,5000));
	        			break;
	        			
	        		case 74:
	        			elementos.add(createVerticalHammer(posicionX[i], posicionY[i], anchos[i],altos[i],angulos[i]*1000,0,10));
	        			break;
	        			
	        		case 75:
	        			elementos.add(createHammer(posicionX[i], posicionY[i], anchos[i],altos[i],angulos[i]*1000,600,100000));
	        			break;
	        			
	        		case 76:
	        			elementos.add(createHammerIzq(posicionX[i], posicionY[i], anchos[i],altos[i],angulos[i]*1000,-500,20));
	        			break;
	        		case 77:
	        			elementos.add(createHammer(posicionX[i], posicionY[i], anchos[i],altos[i],angulos[i]*1000,500,20));
	        			break;
	        		case 78:
	        			elementos.add(createHammer(posicionX[i], posicionY[i], anchos[i],altos[i],angulos[i]*1000,0,10));
	        			break;
	        		case 79:
	        			elementos.add(createHammerIzq(posicionX[i], posicionY[i], anchos[i],altos[i],angulos[i]*1000,-500,60));
	        			break;
	        		case 80:
	        			elementos.add(createTopJBox(posicionX[i], posicionY[i], anchos[i],altos[i],angulos[i]*1000,-500,10000));
	        			break;
	        		case 81:
	        			elementos.add(createHammerIzq(posicionX[i], posicionY[i], anchos[i],altos[i],angulos[i]*1000,0,20));
	        			break;
	        		case 82:
	        			elementos.add(createHammer(posicionX[i], posicionY[i], anchos[i],altos[i],angulos[i]*1000,500,100));
	        			break;
	        		case 83:
	        			elementos.add(createHammer(posicionX[i], posicionY[i], anchos[i],altos[i],angulos[i]*1000,-500,5000));
	        			break;
	        		case 84:
	        			elementos.add(createVerticalHammerInf(posicionX[i], posicionY[i], anchos[i],altos[i],angulos[i]*1000,0,10));
	        			break;
	        			
	        		case 85:
	        			elementos.add(createMiniNoel(posicionX[i], posicionY[i],anchos[i]/3));
	        			break;
	        		case 86:
	        			elementos.add(createGrinch(posicionX[i], posicionY[i],anchos[i]/3));
	        			break;
	        		case 87:
	        			elementos.add(createGinger(posicionX[i], posicionY[i],anchos[i]/3));
	        			break;
	        		case 88:
	        			elementos.add(createStick(posicionX[i], posicionY[i],anchos[i]/3));
	        			break;
	        			
	        		default:
	        			break;
        	}}
           	// Computed last because it needs the sky bitmap; the result is five times that
           	// bitmap's height.
           	topeMovimiento=mBackgroundImage.getHeight();
        	
        	topeMovimiento*=5;
        }
        
        /** Carga los datos del nivel indicado */
        public void setWorld(int nivelWorld){
            // Picks the level's arrays from resources: positions, widths, heights, angles and
            // types, all indexed by element, plus the element count. Only levels 1 to 6, 11 to 16,
            // 21 to 26 and 31 to 36 have cases; any other number only sets pinta to false and
            // loads nothing. Most cases also set the inter* values.
            switch (nivelWorld) {
	          case 1:
	          {
	        	  posicionX=res.getIntArray(R.array.posicionx_1);
	        	  posicionY=res.getIntArray(R.array.posiciony_1);
	        	  anchos= res.getIntArray(R.array.anchos_1);
	        	  altos= res.getIntArray(R.array.altos_1);
	        	  tamano= res.getInteger(R.integer.tamano_1);
	        	  angulos= res.getIntArray(R.array.angulos_1);
	        	  tipo= res.getIntArray(R.array.tipo_1);	        	  
	          }
	          break;
	          case 2:
	          {
	        	  posicionX=res.getIntArray(R.array.posicionx_2);
	        	  posicionY=res.getIntArray(R.array.posiciony_2);
	        	  anchos= res.getIntArray(R.array.anchos_2);
	        	  altos= res.getIntArray(R.array.altos_2);
	        	  tamano= res.getInteger(R.integer.tamano_2);
	        	  angulos= res.getIntArray(R.array.angulos_2);
	        	  tipo= res.getIntArray(R.array.tipo_2);	        	  
	          }
	          break;
	          case 3:
	          {
	        	  posicionX=res.getIntArray(R.array.posicionx_3);
	        	  posicionY=res.getIntArray(R.array.posiciony_3);
	        	  anchos= res.getIntArray(R.array.anchos_3);
	        	  altos= res.getIntArray(R.array.altos_3);
	        	  tamano= res.getInteger(R.integer.tamano_3);
	        	  angulos= res.getIntArray(R.array.angulos_3);
	        	  tipo= res.getIntArray(R.array.tipo_3);	        	  
	          }
	          break;
	          case 4:
	          {
	        	  posicionX=res.getIntArray(R.array.posicionx_4);
	        	  posicionY=res.getIntArray(R.array.posiciony_4);
	        	  anchos= res.getIntArray(R.array.anchos_4);
	        	  altos= res.getIntArray(R.array.altos_4);
	        	  tamano= res.getInteger(R.integer.tamano_4);
	        	  angulos= res.getIntArray(R.array.angulos_4);
	        	  tipo= res.getIntArray(R.array.tipo_4);
	        	  // Levels 4 to 6 are the first to give the clock a value.
	        	  interReloj=10;	        	  
	          }
	          break;
	          case 5:
	        	  {
		        	  posicionX=res.getIntArray(R.array.posicionx_5);
		        	  posicionY=res.getIntArray(R.array.posiciony_5);
		        	  anchos= res.getIntArray(R.array.anchos_5);
		        	  altos= res.getIntArray(R.array.altos_5);
		        	  tamano= res.getInteger(R.integer.tamano_5);
		        	  angulos= res.getIntArray(R.array.angulos_5);
		        	  tipo= res.getIntArray(R.array.tipo_5);
		        	  interReloj=10;	        	  
		          }
		          break;
	          case 6:
	          {
	        	  posicionX=res.getIntArray(R.array.posicionx_6);
	        	  posicionY=res.getIntArray(R.array.posiciony_6);
	        	  anchos= res.getIntArray(R.array.anchos_6);
	        	  altos= res.getIntArray(R.array.altos_6);
	        	  tamano= res.getInteger(R.integer.tamano_6);
	        	  angulos= res.getIntArray(R.array.angulos_6);
	        	  tipo= res.getIntArray(R.array.tipo_6);	        	  
	        	  interReloj=10;	        	  
	          }
	          break;
	          case 11:
	          {
	        	  posicionX=res.getIntArray(R.array.posicionx_11);
	        	  posicionY=res.getIntArray(R.array.posiciony_11);
	        	  anchos= res.getIntArray(R.array.anchos_11);
	        	  altos= res.getIntArray(R.array.altos_11);
	        	  tamano= res.getInteger(R.integer.tamano_11);
	        	  angulos= res.getIntArray(R.array.angulos_11);
	        	  tipo= res.getIntArray(R.array.tipo_11);	
	        	  interReloj=20;	        	  
	          }
	          break;
	          case 12:
	          {
	        	  posicionX=res.getIntArray(R.array.posicionx_12);
	        	  posicionY=res.getIntArray(R.array.posiciony_12);
	        	  anchos= res.getIntArray(R.array.anchos_12);
	        	  altos= res.getIntArray(R.array.altos_12);
	        	  tamano= res.getInteger(R.integer.tamano_12);
	        	  angulos= res.getIntArray(R.array.angulos_12);
	        	  tipo= res.getIntArray(R.array.tipo_12);	        	  
	        	  interReloj=20;	        	  
	          }
	          break;
	          case 13:
	          {
	        	  posicionX=res.getIntArray(R.array.posicionx_13);
	        	  posicionY=res.getIntArray(R.array.posiciony_13);
	        	  anchos= res.getIntArray(R.array.anchos_13);
	        	  altos= res.getIntArray(R.array.altos_13);
	        	  tamano= res.getInteger(R.integer.tamano_13);
	        	  angulos= res.getIntArray(R.array.angulos_13);
	        	  tipo= res.getIntArray(R.array.tipo_13);	        	  
	        	  interReloj=20;	        	  
	        	  // Level 13 sets all four of the other collectable values; the other levels in
	        	  // its world set only the clock.
	        	  interMiniNoel=100;
	        	  interGrinch=100;
	        	  interGinger=10;
	        	  interStick=10;
	          }
	          break;
	          case 14:
	          {
	        	  posicionX=res.getIntArray(R.array.posicionx_14);
	        	  posicionY=res.getIntArray(R.array.posiciony_14);
	        	  anchos= res.getIntArray(R.array.anchos_14);
	        	  altos= res.getIntArray(R.array.altos_14);
	        	  tamano= res.getInteger(R.integer.tamano_14);
	        	  angulos= res.getIntArray(R.array.angulos_14);
	        	  tipo= res.getIntArray(R.array.tipo_14);	        	  
	        	  interReloj=29;	        	  
	          }
	          break;
	          case 15:
	          {
	        	  posicionX=res.getIntArray(R.array.posicionx_15);
	        	  posicionY=res.getIntArray(R.array.posiciony_15);
	        	  anchos= res.getIntArray(R.array.anchos_15);
	        	  altos= res.getIntArray(R.array.altos_15);
	        	  tamano= res.getInteger(R.integer.tamano_15);
	        	  angulos= res.getIntArray(R.array.angulos_15);
	        	  tipo= res.getIntArray(R.array.tipo_15);	        	  
	        	  interReloj=29;	        	  
	          }
	          break;
	          case 16:
	          {
	        	  posicionX=res.getIntArray(R.array.posicionx_16);
	        	  posicionY=res.getIntArray(R.array.posiciony_16);
	        	  anchos= res.getIntArray(R.array.anchos_16);
	        	  altos= res.getIntArray(R.array.altos_16);
	        	  tamano= res.getInteger(R.integer.tamano_16);
	        	  angulos= res.getIntArray(R.array.angulos_16);
	        	  tipo= res.getIntArray(R.array.tipo_16);	        	  
	        	  interReloj=29;	        	  
	          }
	          break;
	          case 21:
	          {
	        	  posicionX=res.getIntArray(R.array.posicionx_21);
	        	  posicionY=res.getIntArray(R.array.posiciony_21);
	        	  anchos= res.getIntArray(R.array.anchos_21);
	        	  altos= res.getIntArray(R.array.altos_21);
	        	  tamano= res.getInteger(R.integer.tamano_21);
	        	  angulos= res.getIntArray(R.array.angulos_21);
	        	  tipo= res.getIntArray(R.array.tipo_21);	
	        	  interReloj=25;	
	        	  interMiniNoel=100;
	          }
	          break;
	          case 22:
	          {
	        	  posicionX=res.getIntArray(R.array.posicionx_22);
	        	  posicionY=res.getIntArray(R.array.posiciony_22);
	        	  anchos= res.getIntArray(R.array.anchos_22);
	        	  altos= res.getIntArray(R.array.altos_22);
	        	  tamano= res.getInteger(R.integer.tamano_22);
	        	  angulos= res.getIntArray(R.array.angulos_22);
	        	  tipo= res.getIntArray(R.array.tipo_22);	
	        	  interReloj=25;	
	        	  interMiniNoel=80;
	        	  interGrinch=100;
	          }
	          break;
	          case 23:
	          {
	        	  posicionX=res.getIntArray(R.array.posicionx_23);
	        	  posicionY=res.getIntArray(R.array.posiciony_23);
	        	  anchos= res.getIntArray(R.array.anchos_23);
	        	  altos= res.getIntArray(R.array.altos_23);
	        	  tamano= res.getInteger(R.integer.tamano_23);
	        	  angulos= res.getIntArray(R.array.angulos_23);
	        	  tipo= res.getIntArray(R.array.tipo_23);	
	        	  interReloj=25;	
	        	  interMiniNoel=60;
	        	  interGrinch=70;
	          }
	          break;
	          case 24:
	          {
	        	  posicionX=res.getIntArray(R.array.posicionx_24);
	        	  posicionY=res.getIntArray(R.array.posiciony_24);
	        	  anchos= res.getIntArray(R.array.anchos_24);
	        	  altos= res.getIntArray(R.array.altos_24);
	        	  tamano= res.getInteger(R.integer.tamano_24);
	        	  angulos= res.getIntArray(R.array.angulos_24);
	        	  tipo= res.getIntArray(R.array.tipo_24);	
	        	  interReloj=30;	
	        	  interMiniNoel=60;
	        	  interGrinch=70;
	          }
	          break;
	          case 25:
	          {
	        	  posicionX=res.getIntArray(R.array.posicionx_25);
	        	  posicionY=res.getIntArray(R.array.posiciony_25);
	        	  anchos= res.getIntArray(R.array.anchos_25);
	        	  altos= res.getIntArray(R.array.altos_25);
	        	  tamano= res.getInteger(R.integer.tamano_25);
	        	  angulos= res.getIntArray(R.array.angulos_25);
	        	  tipo= res.getIntArray(R.array.tipo_25);	
	        	  interReloj=30;	
	        	  interMiniNoel=60;
	        	  interGrinch=50;
	          }
	          break;
	          case 26:
	          {
	        	  posicionX=res.getIntArray(R.array.posicionx_26);
	        	  posicionY=res.getIntArray(R.array.posiciony_26);
	        	  anchos= res.getIntArray(R.array.anchos_26);
	        	  altos= res.getIntArray(R.array.altos_26);
	        	  tamano= res.getInteger(R.integer.tamano_26);
	        	  angulos= res.getIntArray(R.array.angulos_26);
	        	  tipo= res.getIntArray(R.array.tipo_26);	
	        	  interReloj=25;	
	        	  interMiniNoel=50;
	        	  interGrinch=40;
	        	  interStick=30;
	          }
	          break;
	          case 31:
	          {
	        	  posicionX=res.getIntArray(R.array.posicionx_31);
	        	  posicionY=res.getIntArray(R.array.posiciony_31);
	        	  anchos= res.getIntArray(R.array.anchos_31);
	        	  altos= res.getIntArray(R.array.altos_31);
	        	  tamano= res.getInteger(R.integer.tamano_31);
	        	  angulos= res.getIntArray(R.array.angulos_31);
	        	  tipo= res.getIntArray(R.array.tipo_31);	
	        	  interReloj=35;	
	        	  interMiniNoel=50;
	        	  interGrinch=40;
	        	  interStick=30;
	          }
	          break;
	          case 32:
	          {
	        	  posicionX=res.getIntArray(R.array.posicionx_32);
	        	  posicionY=res.getIntArray(R.array.posiciony_32);
	        	  anchos= res.getIntArray(R.array.anchos_32);
	        	  altos= res.getIntArray(R.array.altos_32);
	        	  tamano= res.getInteger(R.integer.tamano_32);
	        	  angulos= res.getIntArray(R.array.angulos_32);
	        	  tipo= res.getIntArray(R.array.tipo_32);	
	        	  interReloj=35;	
	        	  interMiniNoel=50;
	        	  interGrinch=40;
	        	  interStick=30;
	          }
	          break;
	          case 33:
	          {
	        	  posicionX=res.getIntArray(R.array.posicionx_33);
	        	  posicionY=res.getIntArray(R.array.posiciony_33);
	        	  anchos= res.getIntArray(R.array.anchos_33);
	        	  altos= res.getIntArray(R.array.altos_33);
	        	  tamano= res.getInteger(R.integer.tamano_33);
	        	  angulos= res.getIntArray(R.array.angulos_33);
	        	  tipo= res.getIntArray(R.array.tipo_33);	
	        	  interReloj=33;	
	        	  interMiniNoel=45;
	        	  interGrinch=38;
	        	  interStick=50;
	          }
	          break;
	          case 34:
	          {
	        	  posicionX=res.getIntArray(R.array.posicionx_34);
	        	  posicionY=res.getIntArray(R.array.posiciony_34);
	        	  anchos= res.getIntArray(R.array.anchos_34);
	        	  altos= res.getIntArray(R.array.altos_34);
	        	  tamano= res.getInteger(R.integer.tamano_34);
	        	  angulos= res.getIntArray(R.array.angulos_34);
	        	  tipo= res.getIntArray(R.array.tipo_34);	
	        	  interReloj=33;	
	        	  interMiniNoel=45;
	        	  interGrinch=38;
	        	  interStick=50;
	          }
	          break;
	          case 35:
	          {
	        	  posicionX=res.getIntArray(R.array.posicionx_35);
	        	  posicionY=res.getIntArray(R.array.posiciony_35);
	        	  anchos= res.getIntArray(R.array.anchos_35);
	        	  altos= res.getIntArray(R.array.altos_35);
	        	  tamano= res.getInteger(R.integer.tamano_35);
	        	  angulos= res.getIntArray(R.array.angulos_35);
	        	  tipo= res.getIntArray(R.array.tipo_35);	
	        	  interReloj=33;	
	        	  interMiniNoel=45;
	        	  interGrinch=38;
	        	  interStick=50;
	          }
	          break;
	          case 36:
	          {
	        	  posicionX=res.getIntArray(R.array.posicionx_36);
	        	  posicionY=res.getIntArray(R.array.posiciony_36);
	        	  anchos= res.getIntArray(R.array.anchos_36);
	        	  altos= res.getIntArray(R.array.altos_36);
	        	  tamano= res.getInteger(R.integer.tamano_36);
	        	  angulos= res.getIntArray(R.array.angulos_36);
	        	  tipo= res.getIntArray(R.array.tipo_36);	
	        	  interReloj=33;	
	        	  interMiniNoel=45;
	        	  interGrinch=38;
	        	  interStick=50;
	          }
	          break;
	          default:
	        	  pinta=false;
	          break;
	      }
          
        }
        
        
        /** 
         * Starts the game.
         */
        public void doStart() {
            // Holding mSurfaceHolder keeps this mode change from landing in the middle of an
            // updatePhysics step, which takes the same lock.
            synchronized (mSurfaceHolder) {
                // Change the game mode to Running
                setState(LienzoThread.STATE_RUNNING);
            }
        }


        /**
         * Pauses the physics update & animation.
         */
        public void pause() {
            // Only a running game moves to paused; any other mode stays as it is.
            if (mMode == LienzoThread.STATE_RUNNING) setState(LienzoThread.STATE_PAUSE);
        }
        
        /**
         * Restores game state from the indicated Bundle. Typically called when
         * the Activity is being restored after having been previously destroyed.
         * 
         * @param savedState Bundle containing the game state
         */
        public synchronized void restoreState(Bundle savedState) {
            // Reads back the keys saveState writes, under the same names, so a key added to one
            // must be added to the other. barX, barY, altosList and anchosList are replaced by the
            // Bundle's lists, while ang is refilled in place; bitmaps, elementos and the native
            // bodies are not restored here.
            synchronized (mSurfaceHolder) {

            	    nivel = savedState.getInt("nivel");
            	    mMode = savedState.getInt("mMode");
            	    finOk = savedState.getBoolean("finOk");
            	    bag = savedState.getBoolean("bag");
            	    pulsado = savedState.getBoolean("pulsado");
            	    noFlota = savedState.getBoolean("noFlota");
            	    resolucionPantalla = savedState.getInt("resolucionPantalla");
            	    tamanoReal = savedState.getInt("tamanoReal");
            	    alquitran = savedState.getBoolean("alquitran");
            	    pisoAlquitran = savedState.getBoolean("pisoAlquitran");
            	    campanas = savedState.getBoolean("campanas");
            	    hayReloj = savedState.getBoolean("hayReloj");
            	    numerotoques = savedState.getInt("numerotoques");
            	    funcionando = savedState.getBoolean("funcionando");
            	    mX = savedState.getDouble("mX");
            	    mY = savedState.getDouble("mY");
            	    barX = savedState.getIntegerArrayList("barX");
            	    barY = savedState.getIntegerArrayList("barY");
            	    
            	    // Los ángulos se guardan multiplicados por 10
            		ArrayList<Integer> aux = savedState.getIntegerArrayList("aux");
            		// ang is emptied first so its size ends equal to the saved list's. Angles were
            		// stored as tenths of a degree, so 453 comes back as 45.3.
            		ang.clear();
            		float nAux;
            		for(int itAux=0;itAux<aux.size();itAux++){
            			nAux =aux.get(itAux)/10.0f;
            			ang.add(nAux);
            		}
            	    obNActive = savedState.getBoolean("obNActive");
            	    obX = savedState.getInt("obX");
            	    obY = savedState.getInt("obY");
            	    obA = savedState.getFloat("obA");
            	    campanasSonando = savedState.getBoolean("campanasSonando");
            	    fondoX = savedState.getInt("fondoX");
            	    tipoDesplazamiento = savedState.getInt("tipoDesplazamiento");
            	    velocidadDesplazamiento = savedState.getInt("velocidadDesplazamiento");
            	    topeMovimiento = savedState.getInt("topeMovimiento");
            	    altocielo = savedState.getInt("altocielo");
            	    altosuelo = savedState.getInt("altosuelo");
            	    mCanvasHeight = savedState.getInt("mCanvasHeight");
            	    mCanvasWidth = savedState.getInt("mCanvasWidth");
            	    mLanderHeight = savedState.getInt("mLanderHeight");
            	    mLanderWidth = savedState.getInt("mLanderWidth");
            	    altosList = savedState.getIntegerArrayList("altosList");
            	    anchosList = savedState.getIntegerArrayList("anchosList");
            	    objetos = savedState.getBooleanArray("objetos");
            	    clickOnThrow = savedState.getBoolean("clickOnThrow");
            	    fxMAX = savedState.getInt("fxMAX");
            	    fyMAX = savedState.getInt("fyMAX");
            	    guino = savedState.getBoolean("guino");
            	    instruccion = savedState.getBoolean("instruccion");
            }
        }
        
        
        /**                                                                      
         * El corazón del juego y hebra del mismo. El bucle en el que se realiza 
         * cada iteración de la física y el dibujo.                       
         *                                                                   
         * @see java.lang.Thread#run()                                       
         */
        @Override
        public void run() {           
            // One frame per pass while mRun is true: lock the canvas, step the physics only when
            // running, draw, then check for a win, a fall or a loss. setRunning(false) from
            // another thread ends the loop after the current pass.
            while (mRun) {
                Canvas c = null;
                try {
                    // Passing null asks for the whole surface to be locked.
                    c = mSurfaceHolder.lockCanvas(null);
                    if (mMode == LienzoThread.STATE_RUNNING) {
                        updatePhysics();
                    }
                    doDraw(c);                        
                    // On a win the thread pauses itself and stops looping before posting "fin", so
                    // no further steps run while the view's handler shows the win screen.
                    if (finOk){
                    	pause();
                    	
                    	mRun = false;
                    	
                    	Message msg = mHandler.obtainMessage();                                   
                    	Bundle b = new Bundle();
                    	b.putString("texto", "fin");		    
                    	msg.setData(b);
                    	mHandler.sendMessage(msg); 
                    }
                    // cae por un agujero o se queda sin vidas
                    if (((mY-fondoX)<-10)||vidas<0){
                    	// A fall with no lives left takes vidas to -1, and the loss is reported on
                    	// the next pass that finds it negative.
                    	if (vidas<0){
                    		pause();
                    		
                    		mRun = false;
                    		
                    		Message msg = mHandler.obtainMessage();                                   
                    		Bundle b = new Bundle();
                    		b.putString("texto", "pierde");		    
                    		msg.setData(b);
                    		mHandler.sendMessage(msg); 
                    	}else{
                    		vidas--;
                    		applyForceTwo(0, 0, 100);
                    	}
                    }
                } finally {
                    // Unlocking in finally posts the frame even when a step or the drawing throws,
                    // so the surface is never left locked.
                    if (c != null) {
                        mSurfaceHolder.unlockCanvasAndPost(c);
                    }
                }
            }
        }
        
        /**
         * Dump game state to the provided Bundle. Typically called when the
         * Activity is being suspended.
         * 
         * @return Bundle with this view's state
         */
        public Bundle saveState(Bundle map) {
            // Writes the game state under fixed keys and returns the same Bundle; a null Bundle is
            // returned with nothing written.
            synchronized (mSurfaceHolder) {
                if (map != null) {
                	map.putInt("nivel", nivel);
                	map.putInt("mMode", mMode);
                	map.putBoolean("finOk", finOk);
                	map.putBoolean("bag", bag);
                	map.putBoolean("pulsado", pulsado);
                	map.putBoolean("noFlota", noFlota);
                	map.putInt("resolucionPantalla", resolucionPantalla);
                	map.putInt("tamanoReal", tamanoReal);
                	map.putBoolean("alquitran", alquitran);
                	map.putBoolean("pisoAlquitran", pisoAlquitran);
                	map.putBoolean("campanas", campanas);
                	map.putBoolean("hayReloj", hayReloj);
                	map.putInt("numerotoques", numerotoques);
                	map.putBoolean("funcionando", funcionando);
                	map.putDouble("mX", mX);
                	map.putDouble("mY", mY);
                	map.putIntegerArrayList("barX", barX);
                	map.putIntegerArrayList("barY", barY);
    	            ArrayList<Integer> aux = new ArrayList<Integer>();
        			int nAux;
        			for(int itAux=0;itAux<ang.size();itAux++){
        				// Float angles are stored as integer tenths of a degree, truncated: 45.37
        				// becomes 453.
        				nAux =(int)(ang.get(itAux)*10.0f);
        				aux.add(nAux);
        			}
                	map.putIntegerArrayList("aux", aux);
                	map.putBoolean("obNActive", obNActive);
                	map.putInt("obX", obX);
                	map.putInt("obY", obY);
                	map.putFloat("obA", obA);
                	map.putBoolean("campanasSonando", campanasSonando);
                	map.putInt("fondoX", fondoX);
                	map.putInt("tipoDesplazamiento", tipoDesplazamiento);
                	map.putInt("velocidadDesplazamiento", velocidadDesplazamiento);                	
                	map.putInt("topeMovimiento", topeMovimiento);
                	map.putInt("altocielo", altocielo);
                	map.putInt("altosuelo", altosuelo);
                	map.putInt("mCanvasHeight", mCanvasHeight);
                	map.putInt("mCanvasWidth", mCanvasWidth);
                	map.putInt("mLanderHeight", mLanderHeight);
                	map.putInt("mLanderWidth", mLanderWidth);             	
                	map.putIntegerArrayList("altosList", altosList);
                	map.putIntegerArrayList("anchosList", anchosList);
                	map.putBooleanArray("objetos", objetos);
                	map.putBoolean("clickOnThrow", clickOnThrow);
                	map.putInt("fxMAX", fxMAX);
                	map.putInt("fyMAX", fyMAX);
                	map.putBoolean("guino", guino);
                	map.putBoolean("instruccion", instruccion);
                }
                return map;
            }
        }

        /**
         * Used to signal the thread whether it should be running or not.          
         * Passing true allows the thread to run; passing false will shut it       
         * down if it's already running. Calling start() after this was most       
         * recently called with false will result in an immediate shutdown.        
         *                                                                         
         * @param b true to run, false to shut down                                
         */
        public void setRunning(boolean b) {
            // The run loop reads this flag at the top of every pass.
            mRun = b;
        }

        /**
         * Sets the game mode. That is, whether we are running, paused.
         * 
         * @param mode one of the STATE_* constants
         */
        public void setState(int mode) {
            setState(mode, null);
        }
        
        
        /**
         * Sets the game mode. That is, whether we are running, paused.              
         *                                                                           
         * @param mode one of the STATE_* constants                                  
         * @param message not used                            
         */
        public void setState(int mode, CharSequence message) {
            // The message is ignored; only mMode changes.
            mMode = mode;
       }

        /**
         * Callback invoked when the surface dimensions change.                     
         */
        public void setSurfaceSize(int width, int height) {
            // synchronized to make sure these all change atomically
            synchronized (mSurfaceHolder) {                
                mCanvasWidth = width;
                mCanvasHeight = height;
            }
        }
        
        /**
         * Resumes from a pause.                                            
         */
        public void unpause() {
            // The empty block only waits until no other holder of the lock is inside it before
            // switching back to running.
            synchronized (mSurfaceHolder) {
            }
            setState(LienzoThread.STATE_RUNNING);
        }
        
        /** Mueve el fondo */
        public void mueveFondo(int x, int v){
        	// Stores the scroll kind and speed; lanzar sets them to 3 and 0 after each throw.
        	tipoDesplazamiento=x;
        	velocidadDesplazamiento=v;
        }
        
        /** Ajusta la inclinación de la imagen de Noel */
        public void setIncl(float incl){
        	// Angle in degrees by which doDraw rotates Noel's image around body 0's screen
        	// position.
        	inclNoel=incl;
        }
        
        /**
         * Dibuja el fondo, las barras, los marcadores y a Noel en el Canvas.
         */
        private void doDraw(Canvas canvas) {
        	
        	/* Calcula el ancho del canvas */ 
            canvasW=canvas.getWidth();
        	    	
        	/* Desplaza el fondo siguiendo al objeto en movimiento */
        	int xx=obY-fondoX;
        	// xx is the tracked point's height above the current scroll. Past 300 the view scrolls
        	// up: below 320 it jumps to keep the point at 300, beyond that it moves 2 pixels per
        	// frame. With fondoX 0, obY 310 gives fondoX 10, while obY 500 gives fondoX 2 on that
        	// frame.
        	if (xx>300){
        		if (xx<320){
        			fondoX+=xx-300;
        		}else{
        			fondoX+=2;
        		}
        	}
        	
        	// The scroll offset is clamped at 0, the bottom of the level.
        	if (fondoX<0) fondoX=0;
         
        	// Cada capa del fondo se desplaza a distinta velocidad
        	double divA=0.1/(mundo+1);
        	double divB=0.2/(mundo+1);
        	double divC=0.05/(mundo+1);

        	int fondoX1 = (int)(divA*fondoX);
        	// The sky's source window is one canvas height tall and ends 80 pixels below the
        	// bitmap's bottom; it moves up as the view scrolls and is stretched over the whole
        	// canvas.
        	Rect rBitmap = new Rect(0
        			,altocielo-canvas.getHeight()-fondoX1+80
        			,canvas.getWidth()
        			,altocielo-fondoX1+80);    
        	
        	int fondoX2 = (int)(divB*fondoX);
        	// The ground and mountain sources start above the bitmap top by their offset, so on
        	// their bottom strips each image slides down out of view as the view climbs.
        	Rect rBitmap3 = new Rect(0
        			,0-fondoX2
        			,canvas.getWidth()
        			,altosuelo-fondoX2);
        	
        	int fondoX3 = (int)(divC*fondoX);
        	Rect rBitmap4 = new Rect(0
        			,0-fondoX3
        			,canvas.getWidth()
        			,altomontana-fondoX3);	        	
        	Rect cBitmap = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
        	Rect mBitmap = new Rect(0, canvas.getHeight()-altomontana, canvas.getWidth(), canvas.getHeight());	        	
        	Rect sBitmap = new Rect(0, canvas.getHeight()-altosuelo, canvas.getWidth(), canvas.getHeight());
               
        	// The painting order sets the layering: sky, mountains, ground, frame border, then the
        	// bars, the top-bar counters, and finally Noel on top.
        	canvas.drawBitmap(mBackgroundImage, rBitmap, cBitmap, null);
        	canvas.drawBitmap(mBackgroundImageMontana, rBitmap4, mBitmap, null);
        	canvas.drawBitmap(mBackgroundImageSuelo, rBitmap3, sBitmap, null);
        	canvas.drawBitmap(borde , 0, 0, null);
        	
            canvas.save();
            // Screen top of Noel's image: the physics y is flipped against the canvas height,
            // centred by half the image height and moved down by the scroll. With mCanvasHeight
            // 480, mY 100, height 60 and fondoX 20 this gives 480-130+20 = 370.
            int yTop = mCanvasHeight-((int) mY + mLanderHeight/2);
            int xLeft = (int) mX - mLanderWidth / 2;
            
            yTop+=fondoX;
            canvas.save();	       
            // Draw the bitmap for each body
            if(funcionando){
            	// Index 0 is skipped because Noel is drawn last from mLanderImage.
            	for (int i=1; i<tamanoReal;i++){

            		Drawable d=barras.get(i-1);
            		// La barra rota se desvanece y se sustituye por una imagen vacía
            		if ((((i-1)==ret)&&(ret!=retMemo))){
            			if (tiempoRoto>0){
            				barras.set(ret, hieloroto);
            				d.setAlpha(tiempoRoto);
            				tiempoRoto-=15;
            				}else{
            					barras.set(ret,blanco);
                				d=blanco;
                				retMemo=ret;
                				tiempoRoto=255;
                				d.setAlpha(255);
            				}
            			
            		}
            		
            		// Bars use the same flip as Noel: top is mCanvasHeight minus centre y minus
            		// half the height plus the scroll, and left is centre x minus half the width.
            		int byTop = mCanvasHeight - (int)(barY.get(i)+altosList.get(i)/2);
            		int bxLeft = barX.get(i) - anchosList.get(i)/2;
            		byTop+=fondoX;
            		// The physics angle grows counter-clockwise in a y-up frame, while canvas
            		// rotation is clockwise on a y-down screen. The canvas is therefore turned by
            		// the negative angle around the bar's screen centre and turned back after
            		// drawing.
            		if (ang.get(i)!=0){
            			canvas.rotate(-ang.get(i), barX.get(i),mCanvasHeight-barY.get(i)
            					+fondoX
            					);
                		d.setBounds(bxLeft, byTop, bxLeft+anchosList.get(i), byTop+altosList.get(i));
                		d.draw(canvas);
                		canvas.rotate(ang.get(i), barX.get(i),mCanvasHeight-barY.get(i)+fondoX);
                		canvas.save();
            		}else{
                		d.setBounds(bxLeft, byTop, bxLeft+anchosList.get(i), byTop+altosList.get(i));
                		d.draw(canvas);
                		canvas.save();	
            		}
            		}
            }
        	// One small Noel per life, at x 15, 40, 65 and y 18.
        	for(int itv=0;itv<vidas;itv++){
        		canvas.drawBitmap(noelnano, (itv+1)*25-10,18  , null);
        	}
        	
        	// Elapsed seconds are now minus start minus total paused time, in whole seconds: start
        	// 0, now 30000 and 5000 paused give 25. Past 10 seconds, every frame sends what 1 to
        	// hide the ad.
        	if (!estadoPausa){
            	long tt=System.currentTimeMillis();
            	tt-=tiempoInvertido;
            	tt=(tt-tiempoPausado)/1000;
            	
            	canvas.drawBitmap(puntuacion.setPuntuacion((int)tt),
            			100,10,null);
            	if (tt>10) handAd.sendEmptyMessage(1);
        	}
        	canvas.save();  
        	// Only the position within the world is shown: level 23 shows 3, and level 10 shows 0.
        	canvas.drawBitmap(pantalla.setPuntuacion(getLevel()%10),
        			230,20,null);  
        	
        	canvas.save();
        	// Pause icon 55 pixels from the right edge; the view's touch listener opens the pause
        	// menu for touches in the same corner.
        	canvas.drawBitmap(pausa,
        			canvas.getWidth()-55,0,null);
        	
        	canvas.save();
        	
        	// Noel is rotated by inclNoel around body 0's screen position, and the rotation is
        	// undone right after drawing.
        	canvas.rotate(inclNoel, 
        			barX.get(0), mCanvasHeight-barY.get(0)+fondoX
        			);
        	mLanderImage.setBounds(xLeft, yTop, mLanderWidth+xLeft, mLanderHeight+yTop);
        	mLanderImage.draw(canvas);
        	canvas.rotate(-inclNoel, 
        			barX.get(0), mCanvasHeight-barY.get(0)+fondoX
        			);
        	canvas.save();
        	// Blink timing: after 5 seconds the eyes-closed image appears and t0 is set 4500 ms
        	// back, so 500 ms later the open-eyes image returns and a new 5-second wait starts.
        	// With t0 0 it blinks at 5001 (t0 501), reopens at 5502 and blinks again at 10503; bag
        	// picks the plain or the sack pair.
        	t1=System.currentTimeMillis();
        	if (!bag){
        		if (t1-5000>t0){
        			if (guino){
        				//Noel
        				mLanderImage = ctx.getResources().getDrawable(R.drawable.papanoel);
        				guino=false;
        				t0=t1;
        			}else{
        				//El guino
        				mLanderImage = ctx.getResources().getDrawable(R.drawable.papagino);
        				guino=true;
        				t0=t1-4500;
        			}
        		}	            
        	}else{
        		if (t1-5000>t0){
        			if (guino){
        				//Noel
        				mLanderImage = ctx.getResources().getDrawable(R.drawable.noelsaco);
        				guino=false;
        				t0=t1;
        			}else{
        				//El guino
        				mLanderImage = ctx.getResources().getDrawable(R.drawable.noelsacoguino);
        				guino=true;
        				t0=t1-4500;
        			}
        		}
        	}
        	
        	canvas.save();
        	
        	 // The instruction overlay uses fixed pixel bounds: an 800 by 480 dim layer and a 350
        	 // by 200 panel at 50,50.
        	 if (instruccion){
             	oscuro.setBounds(0, 0, 800, 480);
     			oscuro.draw(canvas);
     			
     			instDraw.setBounds(50, 50,400,250);
     			instDraw.draw(canvas);	              
             }
        	
        	canvas.save();
            canvas.restore();
        	}
        
        /** Avanza la física y actualiza posiciones y ángulos de los cuerpos */
        private void updatePhysics() {
        	// Under the surface lock: one native step, the end check and the collectable checks.
        	// While the player holds the throwable object and noFlota is false, forces are zeroed
        	// first so it stays put.
        	synchronized (mSurfaceHolder) {
        		if (pulsado && !noFlota) setForceZero();
        		// ret is the index of a bar that step reports as broken, which doDraw then fades
        		// out; pasos comes from setPasos and the other two arguments are fixed.
        		ret=step(pasos, 10, 5);
        		if (isTheEnd()==1){
        			finOk=true;
        		}else{
        			finOk=false;
        		}
        		// Each touch* call gets a random 0 to 29 and the level's inter value, and a result
        		// of 1 counts as a hit. A clock hit moves the start time 5000 ms later, a mini
        		// Noel adds a life only while fewer than 3 remain, and a Grinch takes one.
        		if (hayReloj && touchClock(r.nextInt(30), interReloj)==1){
        			tiempoInvertido+=5000;
        		}
        		if (hayMiniNoel && touchNoel(r.nextInt(30), interMiniNoel)==1 && vidas<3){
        			vidas++;
        		}
        		if (hayGrinch && touchGrinch(r.nextInt(30), interGrinch)==1){
        			vidas--;
        		}
        		if (hayGinger){
        			touchGinger(r.nextInt(30), interGinger);
        		}
        		if (hayStick){
        			touchStick(r.nextInt(30), interStick);
        		}
        	}
        	// Set after the first step, so doDraw starts painting bars from here on.
        	funcionando=true;
        	// Copies each tracked body back into the drawing lists by index, and element 0 also
        	// into mX and mY. Native angles are radians times 1000: 1571 becomes 1.571 rad, about
        	// 90.0 degrees.
        	for (int i=0; i<tamanoReal;i++){
        		if (i==0){
        			mX=getPositionX(elementos.get(i));
        			mY=getPositionY(elementos.get(i));
        		}
        		barX.set(i, getPositionX(elementos.get(i)));
        		barY.set(i, getPositionY(elementos.get(i)));
        		float angGrados=getAngle(elementos.get(i));
        		angGrados=(float)Math.toDegrees(angGrados/1000.0f);
        		if (angGrados!=ang.get(i)){
        			ang.set(i, angGrados);
        		}
        	}
        	// Camera target: the ball while one is in flight, otherwise a point 50 above Noel.
        	if (obNActive){
        		obX=getPositionX(obN);
        		obY=getPositionY(obN);
        		float angGrados=getAngle(obN);
        		angGrados=(float)Math.toDegrees(angGrados/1000.0f);
        		if (angGrados!=obA){
        			obA=angGrados;
        		}
        	}else{
        		obX=(int)mX;
        		obY=(int)mY+50;
        	}
        }
        
        /** 
         * Destruir todos los cuerpos de la física
         */
        public void destruir(){
        	// Calls destroyBodies for indexes 0 to tamanoReal-1, then empties barras, barX, barY,
        	// ang and elementos.
        	for (int i=0; i<tamanoReal;i++){ 
        		destroyBodies(i);
    	 }
        	barras.clear();
        	barX.clear();
			barY.clear();
			ang.clear();
			elementos.clear();
        }
        
        /** Reinicia el mundo de la física */
        public void reiniciarMundo(){
        	// Only the native world is reset; the Java lists keep their contents.
        	resetWorld();
        }
        
        
        /** 
         * Marca como "Lanzable" un objeto si se pulsa cerca de él
         * @param x												
         * @param y                 
         */
        public void lanzable(int x, int y){
        	// Hit test for a touch at screen x, y against element objetoLanzable(). The touch y is
        	// flipped into the y-up frame, the object's x is shifted by fondoX, and a touch within
        	// 70 on both axes counts: an object at 100,200 with a flipped touch at 150,180 is a
        	// hit.
        	int i=objetoLanzable();
				
				int oX=barX.get(i)-fondoX;
				int oY=barY.get(i);
	        	int an=70;
	        	int al=70;
        	
	        	boolean porX=false;
	        	boolean porY=false;
	        	
	        	y=mCanvasHeight-y;
	        	
	        	//Comprobación de la cercanía en X
	            if (x<=oX) 
	            {
	            	if (oX-an<=x) porX=true;
	            }else{
	            	if ((oX+an>=x)) porX=true;            
	            }
	            //Comprobación de la cercanía en Y
	            if (y<=oY) 
	            {
	            	if (oY-al<=y) porY=true;
	            }else{
	            	if ((oY+al>=y)) porY=true;            
	            }
	            
	            // A hit zeroes forces and sets pulsado, which keeps updatePhysics zeroing them
	            // every step. A touch is counted only when Noel himself will be thrown;
	            // noSeLanzaNoel is true while the pine cone is selected.
	            if(porX && porY){
	            	clickOnThrow=true;
	            	setForceZero();
            		 // Reached through the enclosing view's thread field rather than through this
            		 // object.
            		 thread.pulsado=true;
  	      			 if (!noSeLanzaNoel)
  	      				 numerotoques++;
	            }
        	}
        
        /** 
         * Devuelve el índice del objeto lanzable
         */
        public int objetoLanzable(){
        	// Fixed at 0, so the throwable object is always body 0, Noel.
        	return 0;
   	}

        /** Devuelve si se ha pulsado un objeto lanzable */
        public boolean isThrowale(){
        	return clickOnThrow;
        }
        public void setThrowable(boolean b){
        	clickOnThrow=b;
        }
        public void setfxyMAX(int x, int y){
        	fxMAX=x;
        	fyMAX=y;
        }
        
        /**
         * With slot 0 selected, a ball replaces any earlier one: it is created at 12,25 with
         * radius 6, density 5 and the scaled launch values (500 and 500 by default) and becomes
         * the camera target. Otherwise the same scaled force goes to body 0. Both native calls run
         * under the surface lock so they cannot interleave with a step.
         */
        public void lanzar(){  
        	
        	if (objetos[0]){//Lanza una bola
        		synchronized (mSurfaceHolder) {                
        			if (obNActive) destroyBodies(obN);
        			obN=createBall(12,25,
            				6,//radio
            				5,//densidad
            				fxMAX*coef, fyMAX*coef);
	            }  
        		obNActive=true;
        		mueveFondo(3, 0);
            }else{
            	synchronized (mSurfaceHolder) {                
	        		applyForce(0,fxMAX*coef, fyMAX*coef);
	            }  
        		mueveFondo(3, 0);
            }
        }
        
        /**
         * Toggles selection slot numO; values outside 0 to 3 change nothing. Slot 0 also swaps the
         * pine cone image and sets whether Noel is kept from being thrown. Deselecting it destroys
         * the ball when obN is non-zero and stops following it.
         */
        public void selObj(int o,int numO){
        	
        	switch(numO){
        	case 0:
        		if (objetos[numO]){
        			pina=BitmapFactory.decodeResource(res, R.drawable.pina);
        			synchronized (mSurfaceHolder) {    
        				objetos[numO] = false;
        				if (obN!=0) destroyBodies(obN);
        				obNActive=false;
        			}
        			noSeLanzaNoel=false;
        		}
        		else{
        			pina=BitmapFactory.decodeResource(res, R.drawable.pinasel);
        			objetos[numO] = true;
        			noSeLanzaNoel=true;
        		}
        		break;	        	
        	case 1:
        		if (objetos[numO]){ 
        				objetos[numO] = false;
        		}	        	
        		else objetos[numO] = true;
        		break;
        	case 2:
        		if (objetos[numO]){ 
    				objetos[numO] = false;
        		}	        	
        		else objetos[numO] = true;
        		break;
        	case 3:
        		if (objetos[numO]){ 
    				objetos[numO] = false;
        		}	        	
        		else objetos[numO] = true;
        		break;
        	}
        }
    }
    
    /** La actividad del juego */
    private Game g;
    
    /** Handle to the application context, used to e.g. fetch Drawables. */
    private Context mContext;

    /** Pointer to the text view to display "Paused.." etc. */
    private TextView mStatusText;
    
    /**
     * Context passed to the constructor; used to build the dialogs, score images and user data.
     */
    private Context contexto;
    
    /** The thread that actually draws the animation */
    private LienzoThread thread;
    
    /**
     * Registers for surface callbacks, creates the native world, builds the game thread with a
     * handler for its end messages, stops a running thread named "pxworld" and installs the touch
     * listener. The game thread is started later, in surfaceCreated.
     */
    public LienzoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        contexto=context;
        // register our interest in hearing about changes to our surface         
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        
        // Inside the view this name resolves to the native createWorld, not to the thread's Java
        // method of the same name.
        createWorld();
        
        // create thread only; it's started in surfaceCreated()  
        thread = new LienzoThread(holder, context,
        		// Handler para el cartel
                new Handler() {
                    @Override
                    public void handleMessage(Message m) {
                        String sMensaje = "";
                        // A message without "texto" leaves the string empty, and it matches
                        // neither case.
                        if(m.getData().get("texto")!=null) sMensaje = m.getData().get("texto").toString();
                        if (sMensaje.equals("fin")){
                        	gana();
                        }
                        if (sMensaje.equals("pierde")){
                        	pierde();
                        }
                    }
                });
        thread.setName("pxgame");
        // Detiene la hebra de la pantalla de mundos si sigue viva
        Thread [] listHebras;
        // Thread.enumerate fills at most 20 slots with live threads of the current group, and the
        // loop stops at the first empty slot. The thread named "pxworld" is cast to
        // noel.TutorialThread and told to stop running.
        listHebras = new Thread[20];
        LienzoThread.enumerate(listHebras);
        for (int it=0;it<listHebras.length && listHebras[it]!=null;it++){
        	String nombre = listHebras[it].getName();
        	Log.w(this.getClass().getName(),"TEST---"+nombre);
        	if(nombre.equals("pxworld")){
        		Log.w(this.getClass().getName(),"encontrada");
        		noel.TutorialThread hebraMundos = (noel.TutorialThread) listHebras[it];
        		hebraMundos.setRunning(false);
        	}
        }
        
        setFocusable(true); // make sure we get key events
        
        // Only ACTION_DOWN in the top right corner, x beyond canvasW-55 and y under 50, opens the
        // pause menu. Every event returns true, consuming it, and each one sleeps the UI thread
        // for 20 ms.
        setOnTouchListener(new OnTouchListener() 
		{
			public boolean onTouch(View v, MotionEvent event) 
			{	
				switch (event.getAction()){ 
				case MotionEvent.ACTION_DOWN:		
					int coorX = (int)event.getX();
					int coorY = (int)event.getY();
					// Pulsación sobre el icono de pausa
					if(coorX > thread.canvasW-55 && coorY <50)
						menuStop(g);
	                break;	
				}
				try {
		    		Thread.sleep(20);
		    	} catch (InterruptedException e) {
		    	}
				
				return(true);
			}     
		});
    }
    /**
     * Must be called before the pause menu, an end screen or the ad handler runs, since they all
     * look up views in, or finish, the Game given here.
     */
    public void setGame(Game gm){
    	g=gm;
    }
    
    /**
     * Shows the win layout. The score is the seconds since the level start plus 5 per counted
     * touch, so 40 seconds and 3 touches give 55. Each button stops the thread and finishes the
     * Game with one of the result codes listed at the next button.
     */
    public void gana(){
		g.setContentView(R.layout.gana);
		int numerotoques=thread.numerotoques;
		long tt=System.currentTimeMillis();
		tt=(tt-thread.tiempoInvertido)/1000;
		// Keeps the time in seconds without the touch penalty.
		float tiempo=tt;
		tt+=thread.numerotoques*5;
        
        // Score image rendered at size 70.
        DibujarPuntuacion puntuacionFinal= new DibujarPuntuacion((int)tt,contexto,70);
        
        ImageView imv=(ImageView)g.findViewById(R.id.ImageView01);
        imv.setImageBitmap(puntuacionFinal.getDibujoPuntuacion());
        ImageView imvTop=(ImageView)g.findViewById(R.id.ImageView02);
			
			ImageButton restart = (ImageButton) g.findViewById(R.id.ImageButton01);
			ImageButton close = (ImageButton) g.findViewById(R.id.ImageButton03);
			ImageButton next = (ImageButton) g.findViewById(R.id.ImageButton04);

			restart.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					
					thread.setRunning(false);        
	                thread.pause();
	                for (int cont=0;cont<10000;cont++);
	                                            	                      
	                //avisa de que debe reiniciar el nivel
	                g.setResult(1);
	                g.finish();
				}
			});
			
			close.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					thread.notExist=true;
					thread.setRunning(false);        
	                thread.pause();
	                for (int cont=0;cont<10000;cont++);
	                                                                        
	                //avisa de que debe cerrar el nivel
	                g.setResult(0);
	                g.finish();
				}
			});
			next.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Result codes returned to the calling activity: 0 close, 1 restart, 2 next
					// level, 3 after a world's sixth level (6, 16, 26, 36).
					if ((thread.getLevel()%10)!=6){
						
						thread.setRunning(false);        
		                thread.pause();
		                for (int cont=0;cont<10000;cont++);
		                
		                g.setResult(2);
		                g.finish();
					}else{
						thread.setRunning(false);        
		                thread.pause();
		                for (int cont=0;cont<10000;cont++);
		                
		                g.setResult(3);
		                g.finish();
						
					}
					
				}
			});			
			DatosUsuariosNoel datos = new DatosUsuariosNoel(contexto);
			// Examples of the conversion below: level 23 gives world 2 and screen 2, level 6 gives
			// 0 and 5, and level 10 is folded back to world 0 and screen 9.
			int mun=thread.getLevel()/10;
			int niv=thread.getLevel()%10;
			
			// Convierte el nivel en índices de mundo y pantalla para las puntuaciones
			if (niv==0){
				niv=9;
				if (mun!=0) mun--;
			}else{
				niv--;
				
			}
			datos.addScore(mun,niv,(int)tt);
			
			try {
				datos.guardar();
			} catch (FileNotFoundException e1) {
			}

	        // Best score for this world and screen, read after addScore, so it already takes this
	        // run into account.
	        imvTop.setImageBitmap(new DibujarPuntuacion(datos.obtenerPuntuacion(mun, niv),contexto,40).getDibujoPuntuacion());
	        
	        DibujarPuntuacion nota=new DibujarPuntuacion(thread.numerotoques,contexto,25);
	        
	        DibujarPuntuacion tus=new DibujarPuntuacion((int)tiempo,contexto,25);
			
			// The native world is reset once the win screen has been built.
			thread.reiniciarMundo();
			
    }
    /**
     * Lose dialog over the game. Its key listener consumes every key, so the back key cannot
     * dismiss it and the player must choose restart (result 1) or close (result 0).
     */
    public void pierde(){
    	Dialog pantallaPierde = new Dialog(contexto);
        
		pantallaPierde.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    pantallaPierde.setContentView(R.layout.pierde);
	    
	    pantallaPierde.setOnKeyListener(new DialogInterface.OnKeyListener(){
        	public boolean onKey(DialogInterface dialog,int keyCode,KeyEvent event){
        		return true;
        	}
        });
		
		ImageButton restart = (ImageButton) pantallaPierde.findViewById(R.id.ImageButton01);		
		ImageButton close = (ImageButton) pantallaPierde.findViewById(R.id.ImageButton03);

		restart.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pantallaPierde.dismiss();
				thread.setRunning(false);        
                thread.pause();
                for (int cont=0;cont<10000;cont++);
                                            	                      
                //avisa de que debe reiniciar el nivel
                g.setResult(1);
                g.finish();
			}
		});
		
		close.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pantallaPierde.dismiss();
				thread.notExist=true;
				thread.setRunning(false);        
                thread.pause();
                for (int cont=0;cont<10000;cont++);
                                                                        
                //avisa de que debe cerrar el nivel
                g.setResult(0);
                g.finish();
			}
		});

		
		// The dialog is shown first, then the native world is reset.
		pantallaPierde.show();
		thread.reiniciarMundo();		
    }
    
    /**
     * Opens the pause dialog and records in tiempoP when the pause began. Resume and the help
     * dialog's button add the paused span to tiempoPausado, so a pause from 10000 to 14000 adds
     * 4000 ms and the timer ignores it.
     */
    public void menuStop(Game g){
    	Dialog pantallaPause = new Dialog(contexto);
        
    	thread.tiempoP=System.currentTimeMillis();
		pantallaPause.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    pantallaPause.setContentView(R.layout.pause);
	    
	    // Built together with the pause dialog so the help button only fills it in and shows it.
	    Dialog ayuda = new Dialog(contexto);
	    ayuda.setContentView(R.layout.help);

		ImageButton restart = (ImageButton) pantallaPause.findViewById(R.id.ImageButton01);
		
		ImageButton resume = (ImageButton) pantallaPause.findViewById(R.id.ImageButton02);
		
		ImageButton close = (ImageButton) pantallaPause.findViewById(R.id.ImageButton03);
		
		ImageButton help = (ImageButton) pantallaPause.findViewById(R.id.ImageButton04);

		// Resets the native world, then stops the thread and finishes with result 1.
		restart.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				//Reiniciar el nivel
				thread.reiniciarMundo();
				pantallaPause.dismiss();
				thread.setRunning(false);        
                thread.pause();
                for (int cont=0;cont<10000;cont++);
                                            	                      
                //avisa de que debe reiniciar el nivel
                g.setResult(1);
                g.finish();
			}
		});
		
		// Clears estadoPausa and adds the paused span before unpausing, so the timer resumes
		// without counting the pause.
		resume.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pantallaPause.dismiss();
				thread.estadoPausa=false;
				long tt=System.currentTimeMillis();
				thread.tiempoPausado+=tt-thread.tiempoP;
				
				thread.unpause();
			}
		});
		
		// Resets the world, marks notExist and finishes with result 0.
		close.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				thread.reiniciarMundo();
				thread.notExist=true;
				pantallaPause.dismiss();
				
				thread.setRunning(false);        
                thread.pause();
                for (int cont=0;cont<10000;cont++);
                                                                        
                //avisa de que debe cerrar el nivel
                g.setResult(0);
                g.finish();
			}
		});
		
		// The help texts are set from string resources each time; the OK button of the help dialog
		// resumes the game exactly as the Resume button does, and its key listener consumes every
		// key.
		help.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pantallaPause.dismiss();
				
				TextView t1=(TextView) ayuda.findViewById(R.id.Help);
				TextView t2=(TextView) ayuda.findViewById(R.id.ClockHelp);
				TextView t3=(TextView) ayuda.findViewById(R.id.CandyHelp);
				TextView t4=(TextView) ayuda.findViewById(R.id.GingerHelp);
				TextView t5=(TextView) ayuda.findViewById(R.id.SantaHelp);
				TextView t6=(TextView) ayuda.findViewById(R.id.GrinchHelp);
				
				Button b1=(Button) ayuda.findViewById(R.id.Button01);
				
				t1.setText(R.string.Help);
				t2.setText(R.string.ClockHelp);
				t3.setText(R.string.CandyHelp);
				t4.setText(R.string.GingerHelp);
				t5.setText(R.string.SantaHelp);
				t6.setText(R.string.GrinchHelp);
				
				ayuda.setTitle(R.string.tituloAyuda);
				
				
				b1.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						ayuda.dismiss();
						thread.estadoPausa=false;
						
						long tt=System.currentTimeMillis();
						thread.tiempoPausado+=tt-thread.tiempoP;
				
						thread.unpause();
					}
				});
				
				ayuda.setOnKeyListener(new DialogInterface.OnKeyListener(){
		        	public boolean onKey(DialogInterface dialog,int keyCode,KeyEvent event){
		        		return true;
		        	}
		        });
				ayuda.show();
			}
		});
		
		pantallaPause.setOnKeyListener(new DialogInterface.OnKeyListener(){
        	public boolean onKey(DialogInterface dialog,int keyCode,KeyEvent event){
        		return true;
        	}
        });
		// Set before showing, so the timer stops from the next frame.
		thread.estadoPausa=true;
		pantallaPause.show();
	}
    /**
     * Instruction dialog whose single button stops the thread and finishes with result 1; its key
     * listener consumes every key.
     */
    public void instrucciones(){
    	Dialog pantallaInstrucciones = new Dialog(contexto);
        
		pantallaInstrucciones.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    pantallaInstrucciones.setContentView(R.layout.instruccionuno);
	    
	    pantallaInstrucciones.setOnKeyListener(new DialogInterface.OnKeyListener(){
        	public boolean onKey(DialogInterface dialog,int keyCode,KeyEvent event){
        		return true;
        	}
        });
		
		ImageButton restart = (ImageButton) pantallaInstrucciones.findViewById(R.id.ImageButton01);		

		restart.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pantallaInstrucciones.dismiss();
				thread.setRunning(false);        
                thread.pause();
                for (int cont=0;cont<10000;cont++);
                                            	                      
                //avisa de que debe reiniciar el nivel
                g.setResult(1);
                g.finish();
			}
		});

		
		pantallaInstrucciones.show();
    }
    /**
     * Stops the thread and finishes with result 0, like the close buttons but without setting
     * notExist.
     */
    public void matalo(){
    	thread.setRunning(false);        
        thread.pause();
        for (int cont=0;cont<10000;cont++);
                                                                
        //avisa de que debe cerrar el nivel
        g.setResult(0);
        g.finish();
    }
    
    /** 
     * Fetches the animation thread corresponding to this LienzoView.            
     *                                                                          
     * @return the animation thread                                             
     */
    public LienzoThread getThread() {
        return thread;
    }
    
    /**
     * Consume todas las pulsaciones de teclas.            
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        return true;
    }

    /**
     * Consume todas las pulsaciones de teclas.            
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent msg) {
        return true;
    }

     /**
     * Standard window-focus override.
     *
     * @param hasWindowFocus 
     * whether the window now has focus
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Losing focus pauses the game; regaining it does not resume it.
        if (!hasWindowFocus) thread.pause();
    }

    /**
     * Installs a pointer to the text view used for messages.     
     *                                                           
     * @param textView pointer to the text view
     */
   public void setTextView(TextView textView) {
        mStatusText = textView;
    }
   
    /** Callback invoked when the surface dimensions change. */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Hands the new size to the thread under its surface lock.
        thread.setSurfaceSize(width, height);
    }

    /** Arranca la hebra; si ya había terminado se muestra la pantalla de derrota */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // mRun is set first so the loop runs once the thread starts. A thread that has already
        // ended after a win or loss cannot be started again, so the lose dialog is shown instead.
        thread.setRunning(true);
        if (thread.getState() == Thread.State.TERMINATED) {
            thread.resume();
            pierde();
        } else {
            thread.start();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clears mRun and waits for run() to leave its loop, so no frame is drawn on a destroyed
        // surface; retry is cleared after one pass even when the join was interrupted.
        boolean retry = true;
        thread.setRunning(false);
        while (retry) {
            try {
                thread.join();
            } catch (InterruptedException e) {
            }
            thread.pause();
            retry = false;
        }
    }

    public void updateDirection(float ff) {
        synchronized (this) {
            // Horizontal force ff on body 0, locked on the view rather than on the surface holder
            // used by the thread.
            applyForce(0, (int) ff, 0);
        }
    }
   
    /**
     * Creates the native world; the view's constructor calls it once, before any body is made.
     */
    public native void createWorld();
    
    /**
     * Resets the native world; reiniciarMundo calls it after a win or loss and from the pause
     * menu's restart and close.
     */
    public native void resetWorld();
    
    /* Crea el suelo */
    public native int createGround(float x, float y, float width, float height);
    
    /**
     * createWorld passes kind 0 for element type 12 and kind 1 for type 13.
     */
    public native int createBag(float x, float y, int tipo);
    
    /**
     * House bodies; createWorld passes the listed angle times 1000 as tipo.
     */
    public native int createHome(int x, int y, int width, int height, int tipo);

    public native int createHomeDos(int x, int y, int width, int height, int tipo);

    public native int createHomeTres(int x, int y, int width, int height, int tipo);
    
    public native int createHomeSiete(int x, int y, int width, int height, int tipo);
    
    public native int createHomeOcho(int x, int y, int width, int height, int tipo);
    
    public native int createHomeCinco(int x, int y, int width, int height, int tipo);
    
    public native int createHomeNueve(int x, int y, int width, int height, int tipo);
    
    /* Crea un circulo */
    public native int createCircle(float x, float y, int type);
    
    /**
     * lanzar passes fxMAX*coef and fyMAX*coef as dx and dy.
     */
    public native int createBall(int x,
    			int y,
    			int radius,
    			int d, 
    			int dx,
    			int dy
    		);
    
    /**
     * createWorld passes half the listed width as radius.
     */
    public native int createSphere(int x,
    			int y,
    			int radius,
    			int density, 
    			int fr,
    			int r
    		);
    
    /* Crea cajas dinámicas */
    public native int createBox(float x,
			float y,
			float width,
			float height,
			int angle,
			int density, 
			int friction,
			int restitution
		);
    
    public native int createLMovBox(float x,
			float y,
			float width,
			float height,
			int angle,
			int density, 
			int friction,
			int restitution
		);

    /**
     * createWorld passes a sixth of the listed height, with a and b of 25,5 for type 11, 18,12 for
     * 14, 3,3 for 57 and 25,15 for 64.
     */
    public native int createMovBox(float x,
			float y,
			float width,
			float height,
			int angle,
			int density, 
			int friction,
			int restitution,
			int a, int b
		);
    
    /**
     * Used for type 38, the tar element.
     */
    public native int createGravityBox(float x,
			float y,
			float width,
			float height,
			int angle
		);
    
    /**
     * rigidez is 125 for type 35, 225 for 51 and 150 for 53.
     */
    public native int createElasticBox(float x,
			float y,
			float width,
			float height,
			int angle,
			int rigidez
		);
    
    /* Crea cajas estáticas */
    public native int createSolidBox(float x,
			float y,
			float width,
			float height,
			int angle
    		);
    
    /**
     * Used for type 7, with the listed width reduced by 30 as for the type 2 solid box.
     */
    public native int createSolidIceBox(float x,
			float y,
			float width,
			float height,
			int angle
    		); 
    
    /**
     * createWorld passes speed 0, 500 or -500 and topTorque 10 or 10000.
     */
    public native int createTopJBox(float x,
			float y,
			float width,
			float height,
			int angle,
			int speed,
			int topTorque
    		); 
    /**
     * createWorld treats the returned id as the second of two consecutive body ids.
     */
    public native int createTwoBars(float x,
			float y,
			float width,
			float height,
			int angle,
			int eV,
			int eF
    		);
    
    /**
     * createWorld treats the returned id as the last of three consecutive body ids.
     */
    public native int createPiston(float x,
			float y,
			float width,
			float height,
			int angle,
			int eV,
			int eF
    		);
    
    /**
     * sk is 15 for type 22 and 17 for type 34.
     */
    public native int createMuelle(float x,
			float y,
			float width,
			float height,
			int angle,
			int eV,
			int eF,
			int sk
    		);
    
    /**
     * This and the four creators below receive a third of the listed width as tamano.
     */
    public native int createClock(int x,
			int y,
			int tamano
    		);
    
    public native int createMiniNoel(int x,
			int y,
			int tamano
    		);
    
    public native int createGinger(int x,
			int y,
			int tamano
    		);
    
    public native int createGrinch(int x,
			int y,
			int tamano
    		);
    
    public native int createStick(int x,
			int y,
			int tamano
    		);
    
    
    /**
     * createWorld passes a sixth of the listed width and height.
     */
    public native int createBell(float x,
			float y,
			float width,
			float height,
			int angle,
			int eV,
			int eF
    		);
    
    /**
     * createWorld passes eV values of 0, 500, -500 or 600 here, and the other hammer creators take
     * the same arguments.
     */
    public native int createHammer(float x,
			float y,
			float width,
			float height,
			int angle,
			int eV,
			int eF
    		);
    
    public native int createHammerIzq(float x,
			float y,
			float width,
			float height,
			int angle,
			int eV,
			int eF
    		);
    
    public native int createVerticalHammer(float x,
			float y,
			float width,
			float height,
			int angle,
			int eV,
			int eF
    		);
    
    public native int createVerticalHammerInf(float x,
			float y,
			float width,
			float height,
			int angle,
			int eV,
			int eF
    		);
    
    /**
     * Avanza la simulación de la física.
     *                       
     * @return : int con la barra rota.
     */
    public native int step(int x, int y, int z);
    
    /* Apila las llamadas de fuerza para ser aplicadas en la
     * proxima iteración de la física
     */
    public native void applyForce(int i, int x, int y);
    
    /**
     * run() uses this after a fall, pushing body 0 with (0, 100).
     */
    public native void applyForceTwo(int i, int x, int y);
    
    public native int getTheBag();
    /* Devuelve una posición de la física */
    public native int getPositionX(int a);
    /* Devuelve una posición de la física */
    public native int getPositionY(int a);
    /* Devuelve un angulo de la física */
    public native int getAngle(int a);
    /* Borra un cuerpo de la física */
    public native void destroyBodies(int a);
    public native void setActive(int a);
    /* Pone la fuerza a cero */
    public native void setForceZero();
    /* Pone la velocidad linear */
    public native void setLinear(int id,int vX,int vY);
    /* Cambia una masa concreta */
    public native void chageMass(int id,int factor);
    /* Restaura las masas concretas */
    public native void resetMass(int id);
    
    /* Indica si se ha terminado el nivel */
    public native int isTheEnd();
    
    public native int breakTheIce();
    
    public native int bellRing();
    
    public native int upSide();
    
    public native int setHighGravity();
    
    /* Fija la gravedad */
    public native void setGravity(int a);
    
    /**
     * updatePhysics passes a random 0 to 29 and the level's inter value and treats a return of 1
     * as a hit; the four calls below are used the same way.
     */
    public native int touchClock(int id,int myValue);
    
    public native int touchNoel(int id,int myValue);
    
    public native int touchGrinch(int id,int myValue);
    
    public native int touchGinger(int id,int myValue);
    
    public native int touchStick(int id,int myValue);
    
}
