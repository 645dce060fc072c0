import ddf.minim.AudioInput;
import ddf.minim.AudioOutput;
import ddf.minim.AudioPlayer;
import ddf.minim.Minim;
import ddf.minim.analysis.FFT;
import ddf.minim.signals.SineWave;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PImage;

public class Voir_le_son extends PApplet {
	// Literie pour lier minim et processing
	Minim minim;
	AudioOutput out;
	AudioInput in;
	SineWave sine;
	AudioPlayer player;
	FFT fftOut, fftPlayer, fftIn;
	int w;
	// Booleens
	boolean  isSinus=true;
	boolean  isPlayer=false;
	boolean  isIn=false;
	boolean isMicExist=true;
	// Image
	PImage interfaceUp, interfaceBottom, logo;
	// Adds Buttons
	BtDflt btSinus, btPlayer, btMic;
	// Freq
	float freq = map(mouseY, 0, height, 2000, 60);
	// Trainee du spectrogramme
	PImage fade; 
	int hVal; 
	float rWidth, rHeight;
	// Font
	PFont fontA;

	public void settings() {
		size(602, 521, P3D);
	}

	public void setup() {
		// Initialisation des images
		interfaceBottom = loadImage("interface_bottom.png");
		interfaceUp = loadImage("interface_up.png");

		background(0);

		minim = new Minim(this);

		// Son OSCILLATEUR ___________________________________________________
		out = minim.getLineOut(Minim.STEREO);
		sine = new SineWave(1000f, 0.3f, out.sampleRate());
		// Frequency changes glide over 300 ms instead of jumping.
		sine.portamento(300);
		out.addSignal(sine);

		// Sound PLAYER  _______________________________________________________
		player = minim.loadFile("dimension.mp3");
		player.setGain(-1);

		// Son microphone ___________________________________________________
		in = minim.getLineIn(Minim.STEREO, 512); // Une entree utilisee
		// A null input means no microphone. Every later use of in or fftIn is guarded by
		// isMicExist.
		if (in ==null){
			isMicExist=false; // Sinon pas de microphone
		}

		// Boutons ___________________________________________________
		// X Y images boolPressed
		btSinus = new BtDflt(502, 314, "sinOut.png", "sinOver.png", "sinPressed.png", true);
		btPlayer = new BtDflt(502, 384, "playerOut.png", "playerOver.png", "playerPressed.png", false);
		if (isMicExist) {
			btMic = new BtDflt(502, 450, "micOut.png", "micOver.png", "micPressed.png", false);
		} else {
			btMic = new BtDflt(502, 450, "micNull.png", "micOver.png", "micPressed.png", false);
		}

		// Transformee Fourier Rapide___________________________________________
		fftOut = new FFT(out.bufferSize(), out.sampleRate());
		fftPlayer = new FFT(player.bufferSize(), player.sampleRate());
		if (isMicExist) {
			fftIn = new FFT(in.bufferSize(), in.sampleRate());
			fftIn.logAverages(60, 7); 
		}
		fftOut.logAverages(60, 7); 
		fftPlayer.logAverages(60, 7); 

		stroke(255);
		// This snapshot is the trail of the spectrum. Each frame it is redrawn slightly shrunk,
		// and each spectrum branch replaces it after drawing its coloured bars.
		fade = get(0, 0, width, height); 
		rWidth = width*.99f; 
		rHeight = height*.99f; 
		hVal = 0;

		// FONT Import
		fontA = loadFont("GnuolaneRg-Regular-48.vlw");
		textFont(fontA, 18);
	}

	public void draw() {
		// The layers are drawn in order from back to front: spectrum, lower interface, waveform,
		// upper interface, buttons.
		background(0);

		//I. Spectre de frequence
		DrawFFT ();

		//II. Bordure interface
		image(interfaceBottom, 0, 0);

		//II. Sinusoide
		drawWaveForm();

		//III. Haut de l'interface
		image(interfaceUp, 0, 0);

		//IV. Les boutons 
		displayButtons();

		//V. Frequence du sinus
		// Condition : isSinus est sur true
		if (isSinus) {
			changeValue();
		}

		// Messages informatif
		textinfo();
	} 

	// Display buttons image
	public void displayButtons() {
		// SINUS ______________________________________________________________ 
		if (btSinus.boolPressed) {
			image(btSinus.imgPressed, btSinus.posX, btSinus.posY, 47, 46);
		} else if (btSinus.boolOver) {
			image(btSinus.imgOver, btSinus.posX, btSinus.posY, 47, 46);
		} else {	
			image(btSinus.imgOut, btSinus.posX, btSinus.posY, 47, 46);
		}
		// MICROPHONE _____________________________________________________
		if (btMic.boolPressed &&isMicExist) {
			image(btMic.imgPressed, btMic.posX, btMic.posY, 47, 46);
		} else if (btMic.boolOver&&isMicExist) {
			image(btMic.imgOver, btMic.posX, btMic.posY, 47, 46);
		} else {
			image(btMic.imgOut, btMic.posX, btMic.posY, 47, 46);
		}
		// PLAYER ______________________________________________________________  
		if (btPlayer.boolPressed) {
			image(btPlayer.imgPressed, btPlayer.posX, btPlayer.posY, 47, 46);
		} else if (btPlayer.boolOver) {
			image(btPlayer.imgOver, btPlayer.posX, btPlayer.posY, 47, 46);
		} else {	
			image(btPlayer.imgOut, btPlayer.posX, btPlayer.posY, 47, 46);
		}
	}

	// Forme d'onde
	public void drawWaveForm() {
		stroke(0f, 255f, 50f, 100f);
		strokeWeight(2);

		// PLAYER
		// Condition : isPlayer est sur true, 
		// donc on dessine la sinusoide avec les samples du player
		if (isPlayer && !isSinus && !isIn) { 
			// The loop stops one sample early because each segment also reads sample i+1.
			for (int i = 0; i < player.bufferSize()-1; i++) {
				float x1 = map( i, 0, player.bufferSize(), 0, width );
				float x2 = map( i+1, 0, player.bufferSize(), 0, width );
				line (x1, 120 + player.left.get(i)*40, x2, 120 + player.left.get(i+1)*40);
				line (x1, 200 + player.right.get(i)*40, x2, 200 + player.right.get(i+1)*40);
			}
		}
		// OSCILLATEUR
		// Condition : isSinus est sur true, 
		// donc on dessine la sinusoide avec les samples du sinus
		if (!isPlayer && isSinus && !isIn) { 
			for (int i = 0; i < out.bufferSize() - 1; i++) {
				float x1 = map( i, 0, out.bufferSize(), 0, width );
				float x2 = map( i+1, 0, out.bufferSize(), 0, width );
				line( x1, 160 + out.left.get(i)*120, x2, 160 + out.left.get(i+1)*120 );
			}
		}
		// MICROPHONE
		// Condition : isIn est sur true, 
		// donc on dessine la sinusoide avec les samples du micro
		if (!isPlayer && !isSinus && isIn&&isMicExist) { 
			for (int i = 0; i < in.bufferSize() - 1; i++) {
				float x1 = map( i, 0, in.bufferSize(), 0, width );
				float x2 = map( i+1, 0, in.bufferSize(), 0, width );
				line( x1, 162 + in.left.get(i)*150, x2, 162 + in.left.get(i+1)*150 );
			}
		}
	}

	// Affichage du spectrogramme
	public void DrawFFT () {
		float h = 480;

		// Traces derriere spectrogramme
		tint (255, 255, 255, 255);
		// The previous frame is drawn at 99% size, centred, so old bars shrink toward the middle.
		// At 602 px wide it is drawn about 596 px wide with a 3 px margin.
		image(fade, ( width - rWidth) / 2, ( height - rHeight) / 2, rWidth, rHeight); 
		noTint();

		// Calcul du spectre sur la base du tableau : out.mix, player.mix, in.mix
		fftOut.forward(out.mix);
		fftPlayer.forward(player.mix);

		if (isMicExist) {
			fftIn.forward(in.mix);
		}

		colorMode(HSB );
		// The stroke colour is computed in HSB here and kept after colorMode(RGB), so the first
		// bars are drawn in the cycling hue.
		stroke(hVal, 255, 100);

		// SPECTROGRAMME PLAYER
		if (isPlayer && !isSinus && !isIn) {
			// Taille spectro player
			w = width/fftPlayer.avgSize(); 

			// Integer division gives w; a stroke of w/1.1 leaves a gap between neighbouring bars.
			// Each bar is centred at i*w + w/2 and rises from the baseline h.
			strokeWeight(w/1.1f);
			colorMode(RGB);
			for (int i = 0; i< fftPlayer.avgSize(); i++) {
				line(i*w + w/2, h, i*w + w/2, h-fftPlayer.getAvg(i));
			}

			// The frame is taken after the coloured bars and before the white ones, so the trail
			// holds only coloured bars.
			fade = get(0, 0, width, height);

			stroke(255);

			for (int i = 0; i< fftPlayer.avgSize(); i++) {
				// The white player bars are twice as tall as the coloured ones. The microphone
				// bars are scaled by 7 in both passes.
				line(i*w + w/2, h, i*w + w/2, h-fftPlayer.getAvg(i)*2); 
			}
		}

		// SPECTROGRAMME OSCILLATEUR
		if (!isPlayer && isSinus && !isIn) {
			// Taille du spectro de base
			w = width/fftOut.avgSize(); 

			strokeWeight(w/1.1f);
			colorMode(RGB);
			for (int i = 0; i< fftOut.avgSize(); i++) {
				line(i*w + w/2, h, i*w + w/2, h-fftOut.getAvg(i));
			}

			fade = get(0, 0, width, height);

			stroke(255);
			for (int i = 0; i< fftOut.avgSize(); i++) {
				line(i*w + w/2, h, i*w + w/2, h-fftOut.getAvg(i)); 
			}
		}

		// SPECTROGRAMME MICROPHONE
		if (!isPlayer && !isSinus && isIn&&isMicExist) {
			// Taille du spectro de base
			w = width/fftIn.avgSize();

			strokeWeight(w/1.1f);
			colorMode(RGB);
			for (int i = 0; i< fftIn.avgSize(); i++) {
				line(i*w + w/2, h, i*w + w/2, h-fftIn.getAvg(i)*7);
			}

			fade = get(0, 0, width, height);

			stroke(255);
			for (int i = 0; i< fftIn.avgSize(); i++) {
				line(i*w + w/2, h, i*w + w/2, h-fftIn.getAvg(i)*7); 
			}
		}

		// Changement de valeur de la teinte
		hVal=hVal+2;
		if (hVal>255) {
			hVal=0;
		}
	}


	// Gere les roll over boutton____________________________________________________
	public void mouseMoved() {
		// Roll Over (generator)_________
		btMic.boolOver = distance(mouseX, mouseY, btMic.posX+26, btMic.posY+26) <20 && isMicExist;

		btPlayer.boolOver =  distance(mouseX, mouseY, btPlayer.posX+26, btPlayer.posY+26) <20;

		btSinus.boolOver =  distance(mouseX, mouseY, btSinus.posX+26, btSinus.posY+26) <20;

		// Changement de fréquence_________________________
		if (btSinus.boolPressed) {
			// The frequency runs from 2000 Hz at the top to 60 Hz at the bottom. With a height of
			// 521, mouseY 260.5 gives 1030 Hz.
			sine.setFreq(map(mouseY, 0, height, 2000, 60));
		}
	}

	// Mouse_Pressed__________________________________________________________
	public void mousePressed() {
		// PLAYER
		if (btPlayer.boolOver) {
			// Pressing a button releases the other two and mutes their sources, so only one mode
			// is active at a time. The drawing branches need exactly that combination.
			btPlayer.boolPressed =  true;
			btPlayer.boolOver=false;
			btSinus.boolPressed=btMic.boolPressed=false;
			muteSinus();
			muteVoice();
			playPlayer();
		}
		// OSCILLATEUR LATERAL
		if (btSinus.boolOver ) {
			btSinus.boolPressed =  true;
			btSinus.boolOver=false;
			btPlayer.boolPressed=btMic.boolPressed=false;
			mutePlayer();
			muteVoice();
			playSinus();
		}
		// MICROPHONE
		if (btMic.boolOver &&isMicExist) {
			btMic.boolPressed =  true;
			btMic.boolOver=false;
			btPlayer.boolPressed=btSinus.boolPressed=false;
			mutePlayer();
			muteSinus();
			playVoice();
		}
	}

	// Mute OSCILLATEUR LATERAL 
	public void muteSinus() {
		out.clearSignals();
		isSinus=false;
	}
	// Mute PLAYER  
	public void mutePlayer() {
		player.pause();
		isPlayer=false;
	}
	// Mute VOICE  
	public void muteVoice() {
		isIn=false;
	}

	// Play OSCILLATEUR LATERAL 
	public void playSinus() {
		// The signals are cleared first so the sine is never added twice.
		out.clearSignals();
		out.addSignal(sine);
		isSinus=true;
	}
	// Play PLAYER  
	public void playPlayer() {
		player.play();
		player.loop();
		isPlayer=true;
	}

	// Play VOICE 
	public void playVoice() {
		isIn=true;
	}

	// distance pour le roll over____________________________________________________
	public float distance(float x1, float y1, float x2, float y2) {
		return sqrt ((x2-x1)*(x2-x1) + (y2-y1)*(y2-y1));
	}

	// Infos  
	public void textinfo() {

		// Message informatif
		// OSCILLATEUR LATERAL 
		if ((!isPlayer) & (!isIn)) {
			fill(255);
			text("Déplace ta souris de bas en haut pour changer la fréquence du signal !", 20, 270);
			// PLAYER
		}  
		else if (isPlayer && !isSinus&&!isIn) {
			fill(255);
			text("Observe et écoute les différences entre le canal droit et gauche !", 20, 270);
			// MICRO
		} else if (!isPlayer && !isSinus&&isIn) {
			fill(255);
			text("Parle dans le microphone de l'ordinateur !", 20, 270);
		}
	}


	// changeValue OSCILLATEUR LATERAL 
	public void changeValue() {

		// Condition : OSCILLATEUR LATERAL est sur true
		// Frequence change sur mouseY = [2000,60]
		freq  = map(mouseY, 0, height, 2000, 60);

		// Freq value
		int freqValue = PApplet.parseInt(freq);

		// The frequency only changes while the player is inactive.
		if (!isPlayer) {
			sine.setFreq(freq);
			// info text fade
			fill(180, 180, 180);
			// Info text  
			text(" Fréquence : "+freqValue+" Hz ", 28, 305);
		}
	}

	// Close everything on Stop
	@Override
	public void stop() {
		out.close();
		minim.stop();
		super.stop();
	}

	// Button class constructor
	class BtDflt {
		PImage imgOut, imgOver, imgPressed;
		boolean boolOver = false;
		boolean boolPressed;
		float posX, posY;

		BtDflt(float tempX, float tempY, String imgOutName, String imgOverName, String imgPressedName, boolean tempBoolPressed) {
			imgOut = loadImage(imgOutName);
			imgOver = loadImage(imgOverName);
			imgPressed = loadImage(imgPressedName);
			boolPressed = tempBoolPressed;
			posX = tempX;
			posY = tempY;
		}
	}

	public static void main(String[] args) {
		// The sketch is launched by its class name, so the name must match the class.
		PApplet.main(new String[] { "--bgcolor=#FFFFFF", "Voir_le_son" });
	}
}
