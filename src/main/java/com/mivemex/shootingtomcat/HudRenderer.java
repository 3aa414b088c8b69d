/*
 * Draws the on-screen layer for GameScene: columns for score, high score, level and lives read
 * from GameStats, message images, and translucent rounded panels holding up to four caller-set
 * lines or the help text. All sizes and positions are fixed in the constructor from display
 * density and the view size at that moment, so the view must already be laid out. Numbers are
 * drawn through a static StringBuilder and char buffer shared by every instance. blink toggles
 * blinkOn, which hides the high score on alternate phases.
 */
package com.mivemex.shootingtomcat;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

/*
 * Draws the score bar, the message images and the text panels.
 */
public final class HudRenderer {

	private String blankText1;
	private String blankText2;
	private String blankText3;
	private String blankText4;
	private String blankText5;
	
	private String zeroText;
	private String decimalPoint;
	private String scoreLabel;
	private String hiScoreLabel ;
	private String levelLabel;
	private String livesLabel;
	private String loadingText;
	/**
	 * Lines shown by drawScoreTable; callers set them before passing how many to draw.
	 */
	String lineOne;
	String lineTwo;
	String lineThree;
	String lineFour;
	private String newHighScoreText;
	private String tapToStartText;

	private Paint paint;
	private GameScene game;

	private View view;
	private Drawable tooManyMissesImage;
	private Drawable tooManyCatsImage;
	private Drawable tapToStartImage;
	private Drawable gameOverImage;
	private Drawable loadingImage;
	private Drawable levelCompletedImage;

	private float density;
	private float captionSize;
	private float textSize;
	private float largeTextSize;

	/**
	 * Half the view height at construction, passed to GameUtils.setDrawableBounds for every
	 * message image.
	 */
	private int halfViewHeight;

	private int scoreX;
	private int scoreY;
	private int hiScoreX;
	private int hiScoreY;
	private int levelX;
	private int levelY;
	private int livesX;
	private int livesY;
	private int loadingX;
	private int loadingY;
	/**
	 * x that centers the tap-to-start text at the large size; drawHowToPlay reuses it as the left
	 * edge of its body lines.
	 */
	private int tapX;
	private int rectMargin;
	private int rectTop;
	private int rectWidth;
	private int rectHeight;
	private int smallGap;
	private int barWidth;

	private RectF outerRect;
	private RectF innerRect;

	/**
	 * Holds the digits of one number at a time; 100 chars is far more than any int needs (at most
	 * 11 with a sign).
	 */
	private static char[] buf = new char[100];
	private static StringBuilder sb = new StringBuilder(100);
	private long lastBlinkTime;
	boolean blinkOn;
	long lastFrameTime;
	int topOffset;

	/**
	 * Reads the view's width and height once, so later size changes are not reflected in any
	 * position computed here.
	 */
	public HudRenderer(View view, GameScene game) {

		lineOne = "";
		lineTwo = "";
		lineThree = "";
		lineFour = "";
		blankText1 = "";
		blankText2 = "";
		blankText3 = "";
		blankText4 = "";
		blankText5 = "";
		zeroText = "0";
		decimalPoint = ".";
		scoreLabel = "SCORE";
		hiScoreLabel = "HISCORE";
		levelLabel = "LEVEL ";
		livesLabel = "LIVES";
		loadingText = "LOADING ... ";
		newHighScoreText = "New HighScore!";
		tapToStartText = "Tap screen to start";

		this.game = game;
		this.paint = new Paint();
		paint.setAntiAlias(true);
		this.view = view;

		density = view.getContext().getResources().getDisplayMetrics().density;
		halfViewHeight = view.getHeight() / 2;

		captionSize = 13.0f * density;
		textSize = 16.0f * density;
		largeTextSize = 32.0f * density;

		scoreX = (int) (20.0f * density);
		scoreY = (int) (10.0f * density);

		hiScoreX = (int) (220.0f * density);
		hiScoreY = (int) (10.0f * density);

		barWidth = (int) (280 * density);
		smallGap = (int) (10 * density);
		rectMargin = (int) (10 * density);
		rectTop = (int) (5.0f * density);

		livesX = (int) (100.0f * density);
		livesY = (int) (10.0f * density);


		levelX = (int) (170.0f * density);
		levelY = (int) (10.0f * density);

		// Half the view width minus half the text width; a 480 px view and 200 px text give x =
		// 140.
		loadingX = view.getWidth() / 2 - GameUtils.measureTextWidth(loadingText, largeTextSize) / 2;

		loadingY = view.getHeight() / 2;

		tapX = view.getWidth() / 2 - GameUtils.measureTextWidth(tapToStartText, largeTextSize) / 2;

		tooManyMissesImage = view.getResources().getDrawable(R.drawable.toomanymisses);
		tooManyCatsImage = view.getResources().getDrawable(R.drawable.toomanycats);
		tapToStartImage = view.getResources().getDrawable(R.drawable.taptostart);
		gameOverImage = view.getResources().getDrawable(R.drawable.gameovertxt);
		loadingImage = view.getResources().getDrawable(R.drawable.loadingtxt);
		levelCompletedImage = view.getResources().getDrawable(R.drawable.levelcompletedtxt);

		GameUtils.setDrawableBounds(tooManyMissesImage, halfViewHeight,
				tooManyMissesImage.getIntrinsicWidth(), tooManyMissesImage.getIntrinsicHeight());

		GameUtils.setDrawableBounds(tooManyCatsImage, halfViewHeight,
				tooManyCatsImage.getIntrinsicWidth(), tooManyCatsImage.getIntrinsicHeight());

		GameUtils.setDrawableBounds(tapToStartImage, halfViewHeight,
				tapToStartImage.getIntrinsicWidth(), tapToStartImage.getIntrinsicHeight());

		GameUtils.setDrawableBounds(gameOverImage, halfViewHeight,
				gameOverImage.getIntrinsicWidth(), gameOverImage.getIntrinsicHeight());

		GameUtils.setDrawableBounds(loadingImage, halfViewHeight,
				loadingImage.getIntrinsicWidth(), loadingImage.getIntrinsicHeight());

		GameUtils.setDrawableBounds(levelCompletedImage, halfViewHeight,
				levelCompletedImage.getIntrinsicWidth(), levelCompletedImage.getIntrinsicHeight());

		rectWidth = view.getWidth() - rectMargin * 2;
		// The panel defaults to 15 text sizes tall, with its top placed to center it vertically.
		rectHeight = (int) (15.0f * textSize);
		rectTop = view.getHeight() / 2 - rectHeight / 2;
		outerRect = new RectF(rectMargin, rectTop, rectMargin + rectWidth, rectTop + rectHeight);
		// innerRect is outerRect inset by 2 dp on every side; drawing both gives the light border.
		innerRect = new RectF(rectMargin + density * 2.0f, rectTop + density * 2.0f, rectMargin + rectWidth - density * 2.0f, rectTop + rectHeight - density * 2.0f);
	}

	/**
	 * Flips blinkOn at most once per 300 ms however often it is called, so it can run every frame.
	 */
	public final void blink() {
		if (GameUtils.now() > lastBlinkTime + 300) {
			lastBlinkTime = GameUtils.now();
			blinkOn = !blinkOn;
		}
	}

	/**
	 * Each stat draws its label at its y plus half a text size and its value 1.5 text sizes lower.
	 * The high score is skipped while blinkOn is true.
	 */
	final void drawStats(Canvas canvas) {

		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTextSize(textSize);
		paint.setColor(Color.WHITE);

		// draw highscore
		if (!blinkOn) {
			canvas.drawText(hiScoreLabel, hiScoreX, hiScoreY + paint.getTextSize() / 2, paint);
			// Converts the int into the shared buffer. sb.length() limits the chars drawn, because
			// buf still holds older digits past that point.
			sb.setLength(0);
			sb.append(GameStats.highScore);
			sb.getChars(0, sb.length(), buf, 0);
			canvas.drawText(buf, 0, sb.length(), hiScoreX, hiScoreY + paint.getTextSize() * 2, paint);
		}

		paint.setTextSize(textSize);
		paint.setColor(Color.WHITE);
		// draw level
		canvas.drawText(levelLabel, levelX, levelY + paint.getTextSize() / 2, paint);
		sb.setLength(0);
		sb.append(GameStats.level);
		sb.getChars(0, sb.length(), buf, 0);

		canvas.drawText(buf, 0, sb.length(), levelX, levelY + paint.getTextSize() * 2, paint);

		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTextSize(textSize);
		paint.setColor(Color.WHITE);

		// draw lives
		canvas.drawText(livesLabel, livesX, livesY + paint.getTextSize() / 2, paint);
		sb.setLength(0);
		sb.append(GameStats.lives);
		sb.getChars(0, sb.length(), buf, 0);

		canvas.drawText(buf, 0, sb.length(), livesX, livesY + paint.getTextSize() * 2, paint);

		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTextSize(textSize);
		paint.setColor(Color.WHITE);

		// draw current score
		canvas.drawText(scoreLabel, scoreX, scoreY + paint.getTextSize() / 2, paint);
		sb.setLength(0);
		sb.append(GameStats.score);
		sb.getChars(0, sb.length(), buf, 0);
		canvas.drawText(buf, 0, sb.length(), scoreX, scoreY + paint.getTextSize() * 2, paint);
	}

	/**
	 * Panel height is (lineCount*2 + 5) text sizes, one less without the footer: 2 lines with the
	 * footer give 9, without it 8. Lines sit at top + 3, 5, 7 and 9 text sizes, and the footer at
	 * lineCount*2 + 3.
	 */
	final void drawScoreTable(Canvas canvas, int lineCount, boolean showTapToContinue) {
		// need to grow rect vertically for lines and footer

		int top = (int) outerRect.top;
		float extraHeight = (lineCount * 2 + 5) * textSize;
		if (!showTapToContinue) {
			extraHeight -= textSize;
		}
		// The rects are shared fields, so bottom is rewritten on every call; drawHowToPlay resets
		// it the same way.
		outerRect.bottom = outerRect.top + extraHeight;
		float thickness = 2.0f * density;
		innerRect.bottom = extraHeight + outerRect.top - thickness;

		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		// setAlpha follows setColor, because setColor replaces the alpha with the color's own.
		paint.setAlpha(100);
		canvas.drawRoundRect(outerRect, 10, 10, paint);

		paint.setColor(Color.BLACK);
		paint.setAlpha(100);
		canvas.drawRoundRect(innerRect, 10, 10, paint);

		float focusFactor = 0.8f;

		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTextSize(textSize);
		paint.setColor(Color.WHITE);

		// A lineCount above 4 still grows the panel but draws only these four lines.
		if (lineCount > 0) {
			canvas.drawText(lineOne, view.getWidth() / 2 - GameUtils.measureTextWidth(lineOne, textSize) / 2, top + paint.getTextSize() * 3, paint);
		}

		if (lineCount > 1) {
			canvas.drawText(lineTwo, view.getWidth() / 2 - GameUtils.measureTextWidth(lineTwo, textSize) / 2, top + paint.getTextSize() * 5, paint);
		}

		if (lineCount > 2) {
			canvas.drawText(lineThree, view.getWidth() / 2 - GameUtils.measureTextWidth(lineThree, textSize) / 2, top + paint.getTextSize() * 7, paint);
		}

		if (lineCount > 3) {
			canvas.drawText(lineFour, view.getWidth() / 2 - GameUtils.measureTextWidth(lineFour, textSize) / 2, top + paint.getTextSize() * 9, paint);
		}

		paint.setTextSize(textSize * focusFactor);
		if (showTapToContinue) {
			canvas.drawText("Tap screen to continue", view.getWidth() / 2 - GameUtils.measureTextWidth("Tap screen to continue", paint.getTextSize()) / 2, top + textSize * (lineCount * 2 + 3), paint);
		}

	}

	/**
	 * Uses a fixed panel of 15 text sizes; the header and footer are centered, and the body lines
	 * start at tapX.
	 */
	final void drawHowToPlay(Canvas canvas) {

		float focusFactor = 0.8f;

		// need to grow rect vertically for lines and footer

		int top = (int) outerRect.top;
		float extraHeight = 15.0f * textSize;
		outerRect.bottom = outerRect.top + extraHeight;
		float thickness = density * 2.0f;
		innerRect.bottom = extraHeight + outerRect.top - thickness;

		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		paint.setAlpha(100);
		canvas.drawRoundRect(outerRect, 10, 10, paint);

		paint.setColor(Color.BLACK);
		paint.setAlpha(100);
		canvas.drawRoundRect(innerRect, 10, 10, paint);

		paint.setTextSize(textSize);
		paint.setColor(Color.WHITE);

		String header = "HOW TO PLAY";
		canvas.drawText(header, view.getWidth() / 2 - GameUtils.measureTextWidth(header, textSize) / 2, top + paint.getTextSize() * 2, paint);

		paint.setTextSize(textSize);

		canvas.drawText("Hit every talking cat as fast as you can", tapX, top + paint.getTextSize() * 4, paint);

		canvas.drawText("3 misses allowed each level", tapX, top + paint.getTextSize() * 6, paint);
		canvas.drawText("If there are too many talking cats,", tapX, top + paint.getTextSize() * 8, paint);
		canvas.drawText("you start again.", tapX, top + paint.getTextSize() * 10, paint);

		paint.setTextSize(textSize * focusFactor);
		canvas.drawText("Tap screen to continue", view.getWidth() / 2 - GameUtils.measureTextWidth("Tap screen to continue", paint.getTextSize()) / 2, top + textSize * (13), paint);

	}

	final void drawLoading(Canvas canvas) {
		loadingImage.draw(canvas);
	}

	/**
	 * Stats appear under the image on every message screen except loading and too many misses.
	 */
	final void drawTapToStart(Canvas canvas) {
		drawStats(canvas);
		tapToStartImage.draw(canvas);
	}

	final void drawLevelCompleted(Canvas canvas) {
		drawStats(canvas);
		levelCompletedImage.draw(canvas);
	}

	public final void drawTooManyMisses(Canvas canvas) {
		tooManyMissesImage.draw(canvas);
	}

	final void drawGameOver(Canvas canvas) {
		drawStats(canvas);
		gameOverImage.draw(canvas);
	}

	public final void drawTooManyCats(Canvas canvas) {
		drawStats(canvas);
		tooManyCatsImage.draw(canvas);
	}
}
