/*
 * Shows a splash screen, then a full-screen animated globe on which the user turns between ten
 * worlds and opens the screens activity for the current one. noel builds a Panel, a SurfaceView
 * whose TutorialThread repeatedly locks the canvas and calls Panel.onDraw. Taps on the panel
 * change steps, the target angle and the world image through imagenYgrados, and onDraw moves the
 * drawn angle one degree per frame toward that target. imagenYgrados and onDraw are both
 * synchronized on the panel, so a tap never changes the angle halfway through a frame. onCreate
 * must set giroMemo before constructing the Panel, because the constructor copies it into steps.
 */
package com.privonex.xmas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;

import java.util.Random;

/**
 * Holds the state shared by the panel and its thread: giroMemo seeds the panel's step, and t0 with
 * flechasIluminadas drive the arrow blink in onDraw.
 */
public class noel extends Activity {
	Context ctx;
	Panel panel;
	Intent pantallas;
	/**
	 * Step the globe restores to, 0 to 9; e.g. an extra giro of 3 gives (10 - 3) % 10 = 7, and
	 * posnum[7] is 3 again.
	 */
	int giroMemo = 0;
	/**
	 * 1 means the panel is shown at once, with no splash delay; -1 marks a start without extras.
	 */
	int origen;
	long t1 = 0;
	/**
	 * Set when the activity object is built, so the first arrow switch can come as soon as the
	 * panel first draws after the 3 s splash.
	 */
	long t0 = System.currentTimeMillis();
	/**
	 * True while the lit arrow bitmaps arrow2 and leftArrow2 are in use.
	 */
	boolean flechasIluminadas = false;
	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras(); // extras
		ctx = this.getApplicationContext();
		// Coming back from level select, "giro" is the world shown there; posnum maps it back to
		// the globe's steps. Without it the globe starts at step 0.
		if (extras != null) giroMemo = (10 - extras.getInt("giro", 0)) % 10;
		// Must follow the giroMemo line: the Panel constructor runs comienza, which copies
		// giroMemo into steps.
		panel = new Panel(ctx);
		if (extras != null) {
			// estábamos jugando
			origen = extras.getInt("origen");
			// With extras but any other origen, nothing is set here and the panel appears only
			// after the 3 s delay below.
			if (origen == 1) {
				// volver al juego
				setContentView(panel);
			}
		} else {
			setContentView(R.layout.splash);
			origen = -1;

		}
		// Both the splash start and extras with origen other than 1 end here: the panel replaces
		// the current view 3000 ms later on the main thread.
		if (origen != 1) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					// aparece pantalla principal
					setContentView(panel);
				}
			}, 3000);
		}

	}

	// capturar volver atras
	@Override
	public boolean onKeyUp(int code, KeyEvent msg) {
		// finish closes this activity and moveTaskToBack sends the whole task behind other apps.
		if (KeyEvent.KEYCODE_BACK == code) {
			this.finish();
			// con esto salimos de la aplicacion
			this.moveTaskToBack(true);
		}
		// Every key-up is reported as handled, so none reaches the default Activity handling.
		return true;
	}
	//metodo boton menu
	public void menu(){
		// findViewById looks only in the current content view, so this works only while a layout
		// with R.id.start is shown; the click opens screens without a mundo extra.
		ImageButton start = (ImageButton) findViewById(R.id.start);
		start.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pantallas = new Intent(getApplicationContext(), screens.class);
				startActivity(pantallas);
		}});
		
	}

	/**
	 * Draws the aurora background, two drifting stars, blinking arrows, the rotating globe, a play
	 * button and the score; its touch listener turns the globe between ten steps.
	 */
	class Panel extends SurfaceView implements SurfaceHolder.Callback {
		Bitmap aurora, imagen, ben, toronto, iglu, eiffel, quijote, globo,
				brandemburgo, libertad, arrow, leftArrow, flechaIzquierda,
				flechaDerecha, opera, china, japon, arrow2, leftArrow2, star, starb;
		Bitmap play, dediez;

		public TutorialThread _thread;
		public Drawable db;
		/**
		 * Index 0 to 9 of the selected world; taps wrap it at both ends.
		 */
		private int steps = 0;
		/**
		 * Target angle in degrees; once it reaches ±360, imagenYgrados brings it back by 360
		 * before adding the next turn.
		 */
		private float anguloRotacion = 0;
		/**
		 * Angle actually drawn; onDraw moves it one degree per frame until it equals
		 * anguloRotacion.
		 */
		private float giro = anguloRotacion; // para controlar lo que gira
		/**
		 * Direction of the last tap; onDraw only moves giro this way.
		 */
		private boolean direccionDerecha = true;
		private float ancho, alto;
		// nuevo panel
		DibujarPuntuacion puntuacion;
		// posible numero
		int posnum[] = new int[10];
		/**
		 * First star's x, y and tilt; x of 0 makes the first frame pick a random start.
		 */
		int starX = 0;
		int starY = 0;
		int starAng = 0;
		/**
		 * Second star, moving right to left; from its 0 start it is drawn at the top-left until x
		 * drops below -100 and it resets.
		 */
		int starXb = 0;
		int starYb = 0;
		int starAngb = 0;
		int incrm = 0;

		float drawX;
		float drawY;
		/**
		 * Taps are ignored until 500 ms after this time.
		 */
		long startTime = 0;

		public Panel(Context context) {
			super(context);
			// tabla puntuacion
			posnum[1] = 9;
			// posnum[i] is 10 - i and posnum[0] stays 0, so step 0 shows score 1 and sends mundo
			// 0, while step 1 shows 10 and sends 9.
			posnum[2] = 8;
			posnum[3] = 7;
			posnum[4] = 6;
			posnum[5] = 5;
			posnum[6] = 4;
			posnum[7] = 3;
			posnum[8] = 2;
			posnum[9] = 1;

			comienza();
		}

		// metodo para /start refresh
		public void comienza() {

			// Registers surfaceCreated and surfaceDestroyed, which start and stop the drawing
			// thread.
			getHolder().addCallback(this);
			DisplayMetrics metricas = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metricas);
			// Only DENSITY_HIGH screens get auroraborealv; every other density gets
			// auroraborealredv.
			if (metricas.densityDpi == DisplayMetrics.DENSITY_HIGH) {
				aurora = BitmapFactory.decodeResource(getResources(),
						R.drawable.auroraborealv);
			} else {
				aurora = BitmapFactory.decodeResource(getResources(),
						R.drawable.auroraborealredv);
			}

			// Metodo obtener tamano y pasarlo a las imagenes

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Screen size in pixels; the touch zones and the globe's centring are fractions of
			// these.
			ancho = metrics.widthPixels;
			alto = metrics.heightPixels;

			globo = BitmapFactory.decodeResource(getResources(),
					R.drawable.mundo);
			arrow = BitmapFactory.decodeResource(getResources(),
					R.drawable.downarrow);
			leftArrow = BitmapFactory.decodeResource(getResources(),
					R.drawable.downarrowleft);
			arrow2 = BitmapFactory.decodeResource(getResources(),
					R.drawable.downarrow2);
			leftArrow2 = BitmapFactory.decodeResource(getResources(),
					R.drawable.downarrowleft2);
			flechaDerecha = arrow;
			flechaIzquierda = leftArrow;
			// The plain globe is shown first, whatever step is restored, until a tap calls
			// imagenYgrados.
			imagen = globo;
			iglu = BitmapFactory.decodeResource(getResources(),
					R.drawable.mundoiglu);
			ben = BitmapFactory.decodeResource(getResources(),
					R.drawable.mundobigben);
			eiffel = BitmapFactory.decodeResource(getResources(),
					R.drawable.mundoeiffel);
			quijote = BitmapFactory.decodeResource(getResources(),
					R.drawable.mundoquijote);
			brandemburgo = BitmapFactory.decodeResource(getResources(),
					R.drawable.mundopuertabr);
			opera = BitmapFactory.decodeResource(getResources(),
					R.drawable.mundoopera);
			china = BitmapFactory.decodeResource(getResources(),
					R.drawable.mundochina);
			japon = BitmapFactory.decodeResource(getResources(),
					R.drawable.mundojapon);
			libertad = BitmapFactory.decodeResource(getResources(),
					R.drawable.mundolibertad);
			toronto = BitmapFactory.decodeResource(getResources(),
					R.drawable.mundotoronto);
			star = BitmapFactory.decodeResource(getResources(), R.drawable.fugaz);
			starb = BitmapFactory.decodeResource(getResources(), R.drawable.estrellafugaz);
			play = BitmapFactory.decodeResource(getResources(), R.drawable.play);
			dediez = BitmapFactory.decodeResource(getResources(),
					R.drawable.dediez);
			// dibujamos la puntuacion
			puntuacion = new DibujarPuntuacion(posnum[steps] + 1,
					noel.this.ctx, 25);
			// Centres the globe on the screen: e.g. 480x800 pixels and a 300x300 globe give drawX
			// 90, drawY 250.
			drawX = (ancho / 2) - (globo.getWidth() / 2);
			drawY = (alto / 2) - (globo.getHeight() / 2);
			startTime = System.currentTimeMillis();
			// Set after the score object was built, so that object starts from posnum[0] + 1 = 1;
			// onDraw passes the current value every frame.
			steps = giroMemo;

			// Created here but started only in surfaceCreated.
			_thread = new TutorialThread(getHolder(), this);
			setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					long aux = System.currentTimeMillis();

					if (event.getAction() == MotionEvent.ACTION_UP
							&& aux > startTime + 500) {

						float x = event.getX(), y = event.getY();
						// Left zone: the left quarter of the width, from 5% to 30% of the height;
						// on 480x800 that is x below 120 and y from 40 up to 240.
						if (x >= 0 && x < ancho * 0.25 && y >= alto * 0.05
								&& y < alto * 0.3) {

							direccionDerecha = false;
							// Steps down, wrapping 0 to 9, before imagenYgrados sets the new
							// target.
							if (steps == 0) {
								steps = 9;
							} else {
								steps--;
							}
							imagenYgrados(steps);

						} else if (x >= ancho * 0.25 && x < ancho * 0.65
								&& y >= alto * 0.3 && y <= alto) {
							// Middle zone, from 25% to 65% of the width in the lower 70% of the
							// height, opens screens for the current world.
							pantallas = new Intent(getApplicationContext(),
									screens.class);
							pantallas.putExtra("mundo", posnum[steps]);
							startActivity(pantallas);

						} else if (x >= ancho * 0.65 && x <= ancho
								&& y >= alto * 0.05 && y < alto * 0.3) {

							// Right zone, from 65% of the width in the same band as the left zone;
							// steps up, wrapping 9 to 0.
							direccionDerecha = true;
							if (steps == 9) {
								steps = 0;
							} else {
								steps++;
							}
							imagenYgrados(steps);

						}
					}
					// Every event is consumed, including taps outside the zones and those in the
					// first 500 ms.
					return true;
				}
			});
		}

		/**
		 * Picks the world bitmap for pasos and a new target: giro is first set to the old target,
		 * so a tap during a turn skips the rest of it, then the step's increment is added in the
		 * current direction.
		 */
		public synchronized void imagenYgrados(int pasos) {
			imagen = globo;
			// Adding or subtracting 360 leaves the drawn position the same; giro is set after
			// this, so the jump is not animated.
			if (anguloRotacion >= 360) {
				anguloRotacion -= 360;
			} else if (anguloRotacion <= -360) {
				anguloRotacion += 360;
			}
			if (direccionDerecha) {

				switch (pasos) {
				case 0:
					imagen = iglu;
					giro = anguloRotacion;
					// When the angle is exactly 0, reaching step 0 adds no turn, as after
					// restoring step 9 and tapping right.
					if (anguloRotacion != 0) {
						anguloRotacion += 18;
					}
					break;
				case 1:
					imagen = toronto;
					giro = anguloRotacion;
					// Right-turn increments for steps 0 to 9 are 18, 36, 20, 38, 36, 76, 71, 25,
					// 20, 20, which add up to 360, so ten right taps bring the globe fully round.
					anguloRotacion += 36;
					break;
				case 2:
					imagen = libertad;
					giro = anguloRotacion;
					anguloRotacion += 20;
					break;
				case 3:
					imagen = japon;
					giro = anguloRotacion;
					anguloRotacion += 38;
					break;
				case 4:
					imagen = china;
					giro = anguloRotacion;
					anguloRotacion += 36;
					break;
				case 5:
					imagen = opera;
					giro = anguloRotacion;
					anguloRotacion += 76;
					break;
				case 6:
					imagen = brandemburgo;
					giro = anguloRotacion;
					anguloRotacion += 71;
					break;
				case 7:
					imagen = quijote;
					giro = anguloRotacion;
					anguloRotacion += 25;
					break;
				case 8:
					imagen = eiffel;
					giro = anguloRotacion;
					anguloRotacion += 20;
					break;
				case 9:
					imagen = ben;
					giro = anguloRotacion;
					anguloRotacion += 20;
					break;

				}
			} else {
				// si direccion izquierda
				switch (pasos) {
				// The left-turn increment for step s equals the right-turn one for step s + 1,
				// with step 9 using step 0's 18, so a left tap undoes the preceding right tap: 36
				// back from step 1 to 0, 20 from 2 to 1.
				case 0:
					imagen = iglu;
					giro = anguloRotacion;
					if (anguloRotacion != 0) {
						anguloRotacion -= 36;
					}
					break;
				case 1:
					imagen = toronto;
					giro = anguloRotacion;
					anguloRotacion -= 20;
					break;
				case 2:
					imagen = libertad;
					giro = anguloRotacion;
					anguloRotacion -= 38;
					break;
				case 3:
					imagen = japon;
					giro = anguloRotacion;
					anguloRotacion -= 36;
					break;
				case 4:
					imagen = china;
					giro = anguloRotacion;
					anguloRotacion -= 76;
					break;
				case 5:
					imagen = opera;
					giro = anguloRotacion;
					anguloRotacion -= 71;
					break;
				case 6:
					imagen = brandemburgo;
					giro = anguloRotacion;
					anguloRotacion -= 25;
					break;
				case 7:
					imagen = quijote;
					giro = anguloRotacion;
					anguloRotacion -= 20;
					break;
				case 8:
					imagen = eiffel;
					giro = anguloRotacion;
					anguloRotacion -= 20;
					break;
				case 9:
					imagen = ben;
					giro = anguloRotacion;
					anguloRotacion -= 18;
					break;

				}
			}

		}

		/**
		 * Runs on the drawing thread once per loop; being synchronized on the panel, it never
		 * overlaps imagenYgrados from a tap.
		 */
		@Override
		public synchronized void onDraw(Canvas c) {
			// pintar estrellas y preparacion giros

			c.drawBitmap(aurora, 0, 0, null);
			c.save();
			// Reset once the first star passes x 1000: a random tilt of 0, ±15 or ±30 degrees, x
			// -100 and y from 0 to 199.
			if(starX==0 || starX >1000){
				Random randomGenerator = new Random();
				int auxRand = randomGenerator.nextInt(5);
				switch(auxRand){
				case 0: starAng=0;
				break;
				case 1: starAng=15;
				break;
				case 2: starAng=30;
				break;
				case 3: starAng=-15;
				break;
				case 4: starAng=-30;
				break;
				}
				starX=-100;
				starY=randomGenerator.nextInt(200);
				
			}
			// rotate without a pivot turns about the top-left corner, so the tilt bends the star's
			// path round that corner; the opposite rotate undoes it.
			c.rotate(starAng);
			c.drawBitmap(star, starX, starY, null);
			c.rotate(-starAng);
			starX+=3;
			if(starAng==0){
				
			}else if(starAng==15 || starAng==-15){
				if(starX%6 == 0){
					starY++;
				}
				
			}else{
				// For ±30 tilts, x runs -100, -97, -94 and so on, hitting a multiple of 4 every
				// fourth frame, so y grows by 1 for each 12 pixels of x.
				if(starX%4 == 0){
					starY++;
				}
			}
			c.save();
			// Restarts at x 800 when x is exactly 1000 or below -100, with a tilt of 0, ±10 or ±35
			// and y from 0 to 199; at 3 px per frame it crosses in about 300 frames.
			if(starXb==1000 || starXb<-100){
				Random randomGenerator = new Random();
				int auxRand = randomGenerator.nextInt(5);
				switch(auxRand){
				case 0: starAngb=0;
				break;
				case 1: starAngb=10;
				break;
				case 2: starAngb=35;
				break;
				case 3: starAngb=-10;
				break;
				case 4: starAngb=-35;
				break;
				}
				starXb=800;
				starYb=randomGenerator.nextInt(200);
				
			}
			c.rotate(starAngb);
			c.drawBitmap(starb, starXb, starYb, null);
			c.rotate(-starAngb);
			starXb-=3;
			if(starAngb==0){
				
			}else if(starAngb==15 || starAngb==-15){
				if(starXb%6 == 0){
					starYb++;
				}
				
			}else{
				if(starXb%3 == 0){
					starYb++;
				}
			}
			c.save();
			// parpadeo de las flechas
			t1 = System.currentTimeMillis();
			// comprobar si t1 > t0 + 2 segundos
			if (t1 - 2000 > t0) {
				// Each switch flips both arrows; e.g. lighting them at t1 = 5000 sets t0 to 4000,
				// so they go plain once t1 passes 6000 and stay plain until t1 passes 8000.
				if (flechasIluminadas) {
					flechaDerecha = arrow;
					flechaIzquierda = leftArrow;
					flechasIluminadas = false;
					t0 = t1;
				} else {
					flechaDerecha = arrow2;
					flechaIzquierda = leftArrow2;
					flechasIluminadas = true;
					t0 = t1 - 1000;
				}
			}
			// mirar si cambia de posicion
			if (direccionDerecha && anguloRotacion == giro) {
				// cambio de imagen directamente
				c.drawBitmap(flechaDerecha,
						(float) (c.getWidth() * 0.63),
						(float) (c.getHeight() * 0.15), null);
				c.save();
				c.drawBitmap(flechaIzquierda,
						(float) (c.getWidth() * 0.06),
						(float) (c.getHeight() * 0.15), null);
				c.save();
				// The globe turns about the canvas centre. The world image is drawn only once giro
				// has reached the target. While turning, the plain globo is drawn
				// instead.
				c.rotate(giro, c.getWidth() / 2, c.getHeight() / 2);
				c.drawBitmap(imagen, drawX, drawY, null);
				c.rotate(-giro, c.getWidth() / 2, c.getHeight() / 2);
				c.save();
			} else if (direccionDerecha && giro < anguloRotacion) {
				// poco a poco
				giro++;
				// Moves one degree per frame; targets and increments are whole degrees, so giro
				// lands exactly on anguloRotacion and the equality branch then draws the world
				// image.
				c.drawBitmap(flechaDerecha,
						(float) (c.getWidth() * 0.63),
						(float) (c.getHeight() * 0.15), null);
				c.save();
				c.drawBitmap(flechaIzquierda,
						(float) (c.getWidth() * 0.06),
						(float) (c.getHeight() * 0.15), null);
				c.save();
				c.rotate(giro, c.getWidth() / 2, c.getHeight() / 2);
				c.drawBitmap(globo, drawX, drawY, null);
				c.rotate(-giro, c.getWidth() / 2, c.getHeight() / 2);
				c.save();

			} else if (!direccionDerecha && giro > anguloRotacion) {
				//si roto izquierda
				giro--;
				// Mirror of the right turn: giro drops one degree per frame until it equals the
				// target.
				c.drawBitmap(flechaDerecha,
						(float) (c.getWidth() * 0.63),
						(float) (c.getHeight() * 0.15), null);
				c.save();
				c.drawBitmap(flechaIzquierda,
						(float) (c.getWidth() * 0.06),
						(float) (c.getHeight() * 0.15), null);
				c.save();
				c.rotate(giro, c.getWidth() / 2, c.getHeight() / 2);
				c.drawBitmap(globo, drawX, drawY, null);
				c.rotate(-giro, c.getWidth() / 2, c.getHeight() / 2);
				c.save();

			} else if (!direccionDerecha && giro == anguloRotacion) {

				c.drawBitmap(flechaDerecha,
						(float) (c.getWidth() * 0.63),
						(float) (c.getHeight() * 0.15), null);
				c.save();
				c.drawBitmap(flechaIzquierda,
						(float) (c.getWidth() * 0.06),
						(float) (c.getHeight() * 0.15), null);
				c.save();
				c.rotate(giro, c.getWidth() / 2, c.getHeight() / 2);
				c.drawBitmap(imagen, drawX, drawY, null);
				c.rotate(-giro, c.getWidth() / 2, c.getHeight() / 2);
				c.save();
			} else {

				// Reached only when giro is past the target in the direction of travel; the plain
				// globe is then drawn still, since giro is not changed.
				c.drawBitmap(flechaDerecha,
						(float) (c.getWidth() * 0.63),
						(float) (c.getHeight() * 0.15), null);
				c.save();
				c.drawBitmap(flechaIzquierda,
						(float) (c.getWidth() * 0.06),
						(float) (c.getHeight() * 0.15), null);
				c.save();
				c.rotate(giro, c.getWidth() / 2, c.getHeight() / 2);
				c.drawBitmap(globo, drawX, drawY, null);
				c.rotate(-giro, c.getWidth() / 2, c.getHeight() / 2);
				c.save();
			}

			// pintar boton play
			c.drawBitmap(play, c.getWidth() / 2 - play.getWidth() / 2,
					(float) (c.getHeight() * 0.75), null);
			c.save();
			// pintar puntuacion
			// sacar bitmap para comprobar tamano
			Bitmap aux = puntuacion.setPuntuacion(posnum[steps] + 1);
			// cuadro
			c.drawBitmap(
					aux,
					c.getWidth()
							- (dediez.getWidth() + 10 + aux.getWidth()),
					10, null);
			// The score bitmap sits just left of dediez, both 10 px from the top right; e.g. a 480
			// px canvas, dediez 60 wide and a score 40 wide put the score at x 370 and dediez at x
			// 410.
			c.drawBitmap(dediez,
					c.getWidth() - (dediez.getWidth() + 10), 10, null);
			c.save();

		}

		/**
		 * Size changes are ignored; positions come from the canvas each frame, except drawX and
		 * drawY, which comienza fixes.
		 */
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {

		}

		/**
		 * A finished Thread cannot be started again. On failure a new _thread draws the globe as it
		 * stands: the world shown, its angle and the bitmaps stay.
		 */
		public void surfaceCreated(SurfaceHolder holder) {
			// _run must be true before start, or run's loop ends at once.
			_thread.setRunning(true);
			try {
				_thread.start();
			} catch (Exception e) {
				// Starting an already started Thread throws IllegalThreadStateException; the new
				// thread reuses this panel, so only the drawing loop restarts.
				_thread = new TutorialThread(getHolder(), this);
				_thread.setRunning(true);
				_thread.start();
			}

		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			boolean retry = true;
			// Stops the loop, then waits for the thread to end, retrying after each interrupt, so
			// the method returns only once the loop has finished.
			_thread.setRunning(false);
			while (retry) {
				try {
					_thread.join();
					retry = false;
				} catch (InterruptedException e) {
				}
			}
		}

	} // Panel

	/**
	 * Drawing loop: locks the panel's canvas, calls onDraw and posts the result, with no pause
	 * between frames.
	 */
	public class TutorialThread extends Thread {

		private SurfaceHolder _surfaceHolder;
		private Panel _panel;
		private boolean _run = false;

		public TutorialThread(SurfaceHolder surfaceHolder, Panel panel) {
			setName("pxworld");
			_surfaceHolder = surfaceHolder;
			_panel = panel;
		}

		public void setRunning(boolean run)// Allow us to stop the thread
		{
			_run = run;
		}

		@Override
		public void run() {
			Canvas c;
			while (_run)// When setRunning(false) occurs, _run is
			{
				// set to false and loop ends here
				c = null;
				try {
					// lockCanvas(null) asks for the whole surface and returns null when the
					// surface is not ready.
					c = _surfaceHolder.lockCanvas(null);
					synchronized (_surfaceHolder) {
						_panel.onDraw(c);
					}
				} finally {
					// do this in a finally so that if an exception is thrown
					// during the above, we don't leave the Surface in an
					// inconsistent state
					if (c != null) {
						// Posting shows the frame and releases the lock so the next lockCanvas can
						// succeed.
						_surfaceHolder.unlockCanvasAndPost(c);
					}
				}
			}
		}

	}

}
