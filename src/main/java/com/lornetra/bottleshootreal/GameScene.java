/*
 * Runs the screens of a bottle-shooting OpenGL game as a state machine keyed on GameConfig.state:
 * onDrawFrame picks what to draw each frame and dispatchTouch picks which handler gets each touch
 * from the same value, so a handler that changes the state switches both drawing and input from
 * the next frame on. Sprites, bullets, bottles, scores, timers and the highlighted button live on
 * the shared GameRenderer and GameConfig, and the draw and touch paths read and write them in
 * turn. During play, drawGame renders a frame and then calls updateGame, which moves bullets,
 * detects hits, scores combos, runs the bonus round and ends the round once the clock runs out.
 * Touches are converted from pixels to a -1..1 world square before any hit test, and menu buttons
 * highlight while pressed and act only on release.
 */
package com.lornetra.bottleshootreal;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.Toast;

import javax.microedition.khronos.opengles.GL10;

/**
 * Scene that both draws and handles input. frameCount is its clock: it gates the 120-frame splash,
 * the 100-frame skip screen, the 30-frame guard on the result screen and the shield roll every 200
 * frames.
 */
public class GameScene extends Scene {
    /**
     * Renderer holding every sprite array and game object used here. The constructor sets it, and
     * every draw and touch method dereferences it.
     */
    GameRenderer game = null;
    /**
     * Raised at the start of each onDrawFrame and set back to 0 when the splash ends and when a
     * round ends, so checks such as frameCount > 100 or < 30 count from the last reset. Also picks
     * the bullet animation frame and drives shard spin.
     */
    int frameCount = 0;
    /**
     * Frames since the last full hit: raised once per drawGame frame and set to 0 in updateGame on
     * each hit.
     */
    int framesSinceHit = 0;
    /**
     * Frames spent on the menu. It is set to 0 whenever a touch moves onto a different button than
     * before.
     */
    int menuFrames;
    /**
     * Elapsed round time in units of 750 ms, set in updateGame. The time-up banner appears after
     * 26.2 units (19.65 s) and the round ends after 27 units (20.25 s).
     */
    float playTime;
    /**
     * Pixel position of the last ACTION_DOWN during play. handleShootTouch pairs it with the
     * release position to get the swipe direction.
     */
    float touchDownX;
    float touchDownY;
    /**
     * Pulse scale that updatePulse moves between roughly 0.9 and 1.04 by textScaleSpeed per call.
     */
    float textScale = 1.0f;
    float textScaleSpeed = 0.005f;
    /**
     * Zoom of the time-up sprite. It starts at the default 0 and drawGame raises it by 0.05 per
     * frame until it reaches 1.3.
     */
    float bonusScale;

    public GameScene(GameRenderer renderer) {

        game = renderer;
    }

    /**
     * Returns the angle of the vector (targetX, targetY) in radians, from -π/2 up to 3π/2. The
     * left half is covered by adding π to atan. Examples: (1, 1) gives π/4, (-1, 0) gives π, (0,
     * -1) gives -π/2, and (0, 0) falls into the first branch and gives π/2.
     */
    double angleOf(double targetX, double targetY) {

        return targetX == 0 ? (targetY >= 0 ? Math.PI / 2 : -Math.PI / 2) : targetX > 0 ? Math.atan(targetY
                / targetX) : Math.atan(targetY / targetX) + Math.PI;
    }

    /**
     * Maps a pixel column to world x: 0 becomes -1, the centre becomes 0 and the right edge
     * becomes 1. With a width of 1080, pixel 810 gives (0.75 - 0.5) * 2 = 0.5.
     */
    float toWorldX(float screenX) {

        return (screenX / GameConfig.screenWidth - 0.5f) * 2.0f;
    }

    /**
     * Maps a pixel row to world y with the axis flipped, because screen rows grow downward: row 0
     * becomes 1 and the bottom row becomes -1. With a height of 1920, row 480 gives (0.25 - 0.5) *
     * -2 = 0.5.
     */
    float toWorldY(float screenY) {

        return (screenY / GameConfig.screenHeight - 0.5f) * -2.0f;
    }

    /**
     * Uses the package name of this class as the store id, so the app's own store page opens.
     */
    void rateApp() {

        openMarketApp(this.getClass().getPackage().getName());
    }

    /**
     * Reuses up to 16 shards that are currently outside the -1..1 square, which is how
     * drawParticles and this loop mark a free shard. If fewer are free, fewer spawn. The third
     * argument is a random value in -0.029..0.029 and the fourth in 0..0.049. The sprite index is
     * (sequence * 13 + spawned) mod the sprite count: with sequence 2 and 10 sprites, the shards
     * get 6, 7, 8 and so on, so different bottle ids start at different sprites.
     */
    void spawnParticles(float originX, float originY, int sequence) {

        int spawned = 0;
        for (int i = 0; i < game.shards.length && spawned < 16; i++) {
            if (game.shards[i].x < -1 || game.shards[i].x > 1 || game.shards[i].y < -1 || game.shards[i].y > 1) {
                game.shards[i].init(originX, originY, GameConfig.random.nextBoolean() ? GameConfig.random.nextInt(30)
                        / 1000.0f
                        : -(GameConfig.random.nextInt(30) / 1000.0f), GameConfig.random.nextInt(50) / 1000.0f,
                        (sequence * 13 + spawned)
                        % game.shardSprites.length);
                spawned++;
            }
        }
    }

    /**
     * Claims only the first combo text whose y is outside -1..1, placing it at (originX, 0.5) with
     * a random banner. If none is free, nothing spawns. The flag stored in sway decides in
     * drawGame whether the banner is drawn above the combo digits.
     */
    void spawnBonusText(float originX, int flags) {

        for (int i = 0; i < game.comboTexts.length; i++) {
            if (game.comboTexts[i].y > 1 || game.comboTexts[i].y < -1) {
                game.comboTexts[i].init(originX, 0.5f, 0.0f, 0.0f,
                        GameConfig.random.nextInt(game.comboBannerSprites.length));
                game.comboTexts[i].sway = flags;
                break;
            }
        }
    }

    /**
     * Press-and-release handling for the promo screen. Every touch event first clears
     * selectedButton and then re-tests all boxes, so the highlight follows the finger. Boxes
     * tested later override earlier ones.
     */
    void handlePromoTouch(MotionEvent touch) {

        game.selectedButton = 0;
        // The three row buttons sit at y -0.6 and x -0.5, 0 and 0.5, the same places drawPromo
        // uses. All three boxes use the size of promoSprites[0], with half of its width and height
        // as half-extents and 0.02 of tolerance.
        if (isInRect(-0.5, -0.6f, game.promoSprites[0].getWidth() * 0.5, game.promoSprites[0].getHeight() * 0.5,
                toWorldX(touch.getX()), toWorldY(touch.getY()), 0.02)) {
            game.selectedButton = 1;
        }
        if (isInRect(-0, -0.6f, game.promoSprites[0].getWidth() * 0.5, game.promoSprites[0].getHeight() * 0.5,
                toWorldX(touch.getX()), toWorldY(touch.getY()), 0.02)) {
            game.selectedButton = 2;
        }
        if (isInRect(0.5, -0.6f, game.promoSprites[0].getWidth() * 0.5, game.promoSprites[0].getHeight() * 0.5,
                toWorldX(touch.getX()), toWorldY(touch.getY()), 0.02)) {
            game.selectedButton = 3;
        }

        // The large centre button is tested last, so a point that also falls in a row box selects
        // 10.
        if (isInRect(0, 0, game.promoSprites[3].getWidth() * 0.5, game.promoSprites[3].getHeight() * 0.5,
                toWorldX(touch.getX()), toWorldY(touch.getY()), 0.02)) {
            game.selectedButton = 10;
        }

        // A button fires only when the finger lifts inside it; moving out first cancels it.
        if (MotionEvent.ACTION_UP == touch.getAction() && game.selectedButton > 0) {
            switch (game.selectedButton) {
                case 1:
                    // State 3 shows the main menu through drawMenu and drawMenu's touch handler.
                    GameConfig.state = 3;
                    break;
                case 2:

                    rateApp();
                    break;
                case 3:
                    // Closes the activity and sets the splash state with a zeroed frame counter on
                    // the renderer's scene, so the 120-frame splash timing starts over if drawing
                    // continues.
                    GameRenderer.activity.finish();
                    GameConfig.state = 0;
                    game.scene.frameCount = 0;
                    break;
                case 10:
                    // market app
                    openMarketApp("com.example.videomaker");
                    break;
                case 100:
                    // Opens the store page of GameConfig.promoPackage unless, ignoring case, it
                    // equals this app's own package. In that case the developer page opens
                    // instead.
                    if (!GameConfig.promoPackage
                            .equalsIgnoreCase(getClass().getPackage().getName())) {
                        openMarketApp(GameConfig.promoPackage);
                    } else {
                        openDeveloperStore();
                    }
                    break;
            }
            // Clearing the selection also removes the enlarged highlight that drawPromo draws.
            game.selectedButton = 0;
        }

    }

    void openMarketApp(String id) {

        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setData(Uri.parse("market://details?id=" + id));
        try {
            GameRenderer.activity.startActivity(marketIntent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(GameRenderer.activity, "There is no app store installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The selected button is drawn larger: 1.1 instead of 1.0 for the row, and 1.0 instead of 0.9
     * for the centre button, so it stands out while pressed.
     */
    void drawPromo(GL10 gl) {

        drawSpriteScaled(gl, game.promoSprites[3], 0.0f, 0.0f, game.selectedButton == 10 ? 1.0f : 0.9f);
        drawSpriteScaled(gl, game.promoSprites[0], -0.5f, -0.6f, game.selectedButton == 1 ? 1.1f : 1.0f);
        drawSpriteScaled(gl, game.promoSprites[1], -0.0f, -0.6f, game.selectedButton == 2 ? 1.1f : 1.0f);
        drawSpriteScaled(gl, game.promoSprites[2], 0.5f, -0.6f, game.selectedButton == 3 ? 1.1f : 1.0f);

        // Called every frame so textScale keeps oscillating while this screen shows.
        updatePulse(gl, -0.7f, 0.6f);

    }

    /**
     * Adds textScaleSpeed to textScale and reverses direction once a bound is crossed. The check
     * runs after the add, so the value overshoots by up to one step. Example: rising from 1.0 by
     * 0.005, it crosses 1.04 after about 9 calls, then falls until it drops below 0.9.
     */
    void updatePulse(GL10 gl, float posX, float posY) {

        textScale += textScaleSpeed;
        if (textScale > 1.04) {
            textScaleSpeed = -0.005f;
        }
        if (textScale < 0.9) {
            textScaleSpeed = 0.005f;
        }
    }

    /**
     * Draws the decimal digits of score left to right, each one digit-sprite width apart from
     * posX. Each character minus 48 (the code of '0') gives the sprite index. Characters outside
     * the array, such as a minus sign, are skipped but still take up a slot. Example: 205 at 0.23
     * puts 2, 0 and 5 at 0.23, 0.23+w and 0.23+2w.
     */
    void drawScore(GL10 gl, int score, float posX, float posY) {

        float stride = game.digitSprites[0].getWidth();
        String scoreText = "" + score;
        for (int i = 0; i < scoreText.length(); i++) {
            int digit = scoreText.charAt(i) - 48;
            if (digit >= 0 && digit < game.digitSprites.length) {
                game.digitSprites[digit].drawAt(gl, posX + i * stride, posY);
            }
        }
    }

    /**
     * Same layout as drawScore but with the combo digit sprites, so the combo count has its own
     * look.
     */
    void drawComboCount(GL10 gl, int score, float posX, float posY) {

        float stride = game.comboDigitSprites[0].getWidth();
        String scoreText = "" + score;
        for (int i = 0; i < scoreText.length(); i++) {
            int digit = scoreText.charAt(i) - 48;
            if (digit >= 0 && digit < game.comboDigitSprites.length) {
                game.comboDigitSprites[digit].drawAt(gl, posX + i * stride, posY);
            }
        }
    }

    void drawSprite(GL10 gl, Sprite sprite, float posX, float posY) {

        sprite.drawCentered(gl, posX, posY);
    }

    /**
     * Scales both axes by the same factor around the given point.
     */
    void drawSpriteScaled(GL10 gl, Sprite sprite, float posX, float posY, float factor) {

        sprite.drawScaled(gl, posX, posY, factor, factor);
    }

    /**
     * Passes the turns value as the rotation and posX, posY as the placement, with zeros for the
     * first two arguments of drawRotated.
     */
    void drawSpriteRotated(GL10 gl, Sprite sprite, float posX, float posY, float turns) {

        sprite.drawRotated(gl, 0.0f, 0.0f, turns, posX, posY);
    }

    /**
     * Circle-overlap test: true when the centre distance is strictly less than the sum of the
     * radii. Callers pass a touch point as the second circle, which enlarges the button. Example:
     * a button at (0.9, -0.9) with r 0.11 and a touch at (0.8, -0.8) with r 0.05 give a distance
     * of about 0.141, which is less than 0.16, so it is a hit.
     */
    boolean isInCircle(double centerX1, double centerY1, double radius1, double centerX2, double centerY2,
            double radius2) {
        float centerDistance = (float) Math.sqrt((centerX1 - centerX2) * (centerX1 - centerX2)
                + (centerY1 - centerY2) * (centerY1 - centerY2));
        return centerDistance < (radius1 + radius2);
    }

    /**
     * Inclusive box test with half-extents widened by tolerance on every side. Example: cx 0,
     * halfW 0.2 and tolerance 0.05 accept x = 0.25 and reject x = 0.26.
     */
    boolean isInRect(double cx, double cy, double halfW, double halfH, double pointX, double pointY,
            double tolerance) {
        return Math.abs(pointX - cx) <= halfW + tolerance && Math.abs(pointY - cy) <= halfH + tolerance;
    }

    /**
     * Shown for state 13. Its back button at (0.85, -0.9) lies inside the release box that
     * handleBestScoreTouch tests around (0.9, -0.9).
     */
    void drawLoadingScreen(GL10 gl) {

        drawSprite(gl, game.dialogBackground, 0, 0.0f);
        drawSprite(gl, game.loadingSprite, 0, 0.0f);
        drawSprite(gl, game.backButton, 0.85f, -0.9f);
    }

    /**
     * Opens the developer's page on the app store through an https link, using the activity held
     * on GameRenderer.
     */
    void openDeveloperStore() {

        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=ExampleStudio"));
        GameRenderer.activity.startActivity(marketIntent);
    }

    /**
     * Result dialog for states 8 and 11. State 11 gets the cleared title and the next-level
     * button, any other state gets the game-over title and retry. Each button is left out of the
     * first pass while it is selected and drawn again by the switch below after the scores, so the
     * pressed button ends up on top.
     */
    void drawGameOver(GL10 gl) {

        drawSprite(gl, game.dialogBackground, 0, 0);
        drawSprite(gl, game.scorePanel, 0, -0.31f);
        if (11 == GameConfig.state) {
            drawSprite(gl, game.levelClearedTitle, 0, 0.48f);
            if (game.selectedButton != 1) {
                drawSprite(gl, game.nextlevel, 0, -0.2f);
            }
        } else {
            drawSprite(gl, game.gameOverTitle, 0, 0.48f);
            if (game.selectedButton != 1) {
                drawSprite(gl, game.retry, 0, -0.2f);
            }
        }
        if (game.selectedButton != 2) {
            drawSprite(gl, game.menuButton, 0, -0.35f);
        }
        if (game.selectedButton != 5) {
            drawSprite(gl, game.highscore, 0, -0.51f);
        }

        // Current score on the upper line and best score on the lower line of the score panel.
        drawScore(gl, game.score, 0.23f, 0.1f);
        drawScore(gl, game.bestScore, 0.20f, -0.06f);
        switch (game.selectedButton) {
            case 1:
                if (8 != GameConfig.state) {
                    if (menuFrames < 5) {
                        drawSprite(gl, game.nextlevel, 0, -0.2f);
                    } else {
                        drawSprite(gl, game.nextlevel, 0, -0.2f);
                    }
                } else {
                    if (menuFrames < 5) {
                        drawSprite(gl, game.retry, 0, -0.2f);
                    } else {
                        drawSprite(gl, game.retry, 0, -0.2f);
                    }
                }
                break;
            case 2:
                if (menuFrames < 5) {
                    drawSprite(gl, game.menuButton, 0, -0.35f);
                } else {
                    drawSprite(gl, game.menuButton, 0, -0.35f);
                }
                break;
            case 5:
                drawSprite(gl, game.highscore, 0.0f, -0.51f);
                break;
        }
        updatePulse(gl, -0.7f, 0.6f);
    }

    /**
     * Shares a text with the best score, the app name from resources and a store link for this
     * package. It also attaches an android.resource URI to the drawable named share as
     * EXTRA_STREAM. The chooser lets the user pick the target app. If no app can take it, a toast
     * is shown instead.
     */
    void shareScore() {

        Uri imageUri = Uri.parse("android.resource://" + this.getClass().getPackage().getName() + "/drawable/share");
        Intent intent = new Intent();
        intent.setType("text/*");
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        intent.putExtra(
                Intent.EXTRA_TEXT,
                "My Best Score is " + game.bestScore + " in  "
                        + game.context.getResources().getString(R.string.app_name)
                        + " Game\n\nhttps://play.google.com/store/apps/details?id=" + this.getClass().getPackage().getName());
        try {
            game.context.startActivity(Intent.createChooser(intent, "Share from"));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(GameRenderer.activity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Main menu. menuFrames counts frames here. As in drawGameOver, the selected button is skipped
     * in the first pass and drawn last by the switch.
     */
    void drawMenu(GL10 gl) {

        menuFrames++;
        drawSprite(gl, game.menuBackground, 0.0f, 0.0f);
        // Continue exists only while a round is paused. This matches handleMainMenuTouch, which
        // selects button 1 only when paused.
        if (game.selectedButton != 1 && game.paused) {
            drawSprite(gl, game.continueButton, 0, -0.2f);
        }

        if (game.selectedButton != 2) {
            drawSprite(gl, game.newgame, 0, -0.35f);
        }

        if (game.selectedButton != 3) {
            drawSprite(gl, game.help, 0, -0.5f);
        }
        if (game.selectedButton != 4) {
            drawSprite(gl, game.share, 0, -0.65f);
        }

        if (game.selectedButton != 5) {
            drawSprite(gl, game.highscore, 0, -0.8f);
        }
        switch (game.selectedButton) {
            case 1:
                if (game.paused) {
                    if (menuFrames < 5) {
                        drawSprite(gl, game.continueButton, 0, -0.2f);
                    } else {
                        drawSprite(gl, game.continueButton, 0, -0.2f);
                    }
                }

                break;
            case 2:
                if (menuFrames < 5) {
                    drawSprite(gl, game.newgame, 0, -0.35f);
                } else {
                    drawSprite(gl, game.newgame, 0, -0.35f);
                }
                break;
            case 3:
                if (menuFrames < 5) {
                    drawSprite(gl, game.help, 0, -0.5f);
                } else {
                    drawSprite(gl, game.help, 0, -0.5f);
                }
                break;
            case 4:
                if (menuFrames < 5) {
                    drawSprite(gl, game.share, 0, -0.65f);
                } else {
                    drawSprite(gl, game.share, 0, -0.65f);
                }
                break;
            case 5:
                if (menuFrames < 5) {
                    drawSprite(gl, game.highscore, 0, -0.8f);
                } else {
                    drawSprite(gl, game.highscore, 0, -0.8f);
                }
                break;

        }
        updatePulse(gl, -0.7f, 0.5f);
    }

    /**
     * Shown for state 4: the best score on the score panel, plus a back button.
     */
    void drawBestScore(GL10 gl) {

        drawSprite(gl, game.dialogBackground, 0, 0);
        drawSprite(gl, game.scorePanel, 0, -0.31f);
        drawScore(gl, game.bestScore, 0.23f, -0.06f);
        drawSprite(gl, game.backButton, 0.85f, -0.9f);
    }

    /**
     * Draws and then advances only the shards inside the open -1..1 square. A shard that leaves is
     * no longer moved, so it stays outside and spawnParticles can reuse it. Each shard spins by
     * frameCount times its own sway, so the angle grows steadily with the frame clock.
     */
    void drawParticles(GL10 gl) {

        for (int i = 0; i < game.shards.length; i++) {
            if (game.shards[i].x > -1 && game.shards[i].x < 1 && game.shards[i].y > -1 && game.shards[i].y < 1) {
                drawSpriteRotated(gl, game.shardSprites[game.shards[i].kind], game.shards[i].x, game.shards[i].y,
                        frameCount * game.shards[i].sway);
                game.shards[i].updateFalling();
            }
        }
    }

    /**
     * Sends each touch to the handler for the current state and always returns true, so the view
     * keeps receiving the rest of the gesture. States 1 and 50 handle one special release first
     * and otherwise fall through to the next case.
     */
    public boolean dispatchTouch(MotionEvent touch) {

        switch (GameConfig.state) {
            case 1:
                // Release on the skip box at (-0.8, 0.9), where state 1 draws its skip button. It
                // ends the game straight away: state 8 if the score is below the target, otherwise
                // state 11.
                if (MotionEvent.ACTION_UP == touch.getAction()
                        && isInRect(-0.8f, 0.90f, 0.2f, 0.2f, toWorldX(touch.getX()), toWorldY(touch.getY()), 0.1f)) {
                    if (game.targetScore > game.score) {
                        GameConfig.state = 8;
                    } else {
                        GameConfig.state = 11;
                    }
                    break;
                }
                // any other touch is handled like the main menu
            case 3:
                handleMainMenuTouch(touch);
                break;
            case 7:
                handleHelpTouch(touch);
                break;
            case 5:
                handleShootTouch(touch);
                break;
            case 8:
            case 11:
                handleGameOverTouch(touch);
                break;
            case 4:
            case 13:
                handleBestScoreTouch(touch);
                break;
            case 50:
                // Accepted only after 100 frames, which is when onDrawFrame replaces the progress
                // bar with the done button at (0.9, -0.9).
                if (MotionEvent.ACTION_UP == touch.getAction() && frameCount > 100
                        && isInCircle(0.90f, -0.90f, 0.11f, toWorldX(touch.getX()), toWorldY(touch.getY()), 0.05f)) {
                    GameConfig.state = 3;
                    break;
                }
                // any other touch is handled like the promo screen
            case 100:
                handlePromoTouch(touch);
                break;
        }
        return true;
    }

    /**
     * Help screen for state 7. Its back button is hit-tested by handleHelpTouch.
     */
    void drawHelp(GL10 gl) {

        drawSprite(gl, game.helpScreen, 0, 0);
        drawSprite(gl, game.backButton, 0.85f, -0.9f);
    }

    /**
     * Draws one play frame, then advances the game by calling updateGame part-way through. Bullets
     * are drawn in two passes: those with negative velocityY go behind the bottles, and those with
     * velocityY >= 0 or a positive scaleSpeed go after the lower overlay. A bullet deflected by a
     * shield gets non-negative values in updateGame and so moves to the front.
     */
    void drawGame(GL10 gl) {



        drawSprite(gl, game.hudBar, 0.12f, 0.95f);

        game.timerBar.drawProgress(gl, 1.0f, 0.8f, playTime, 1.0f);
        // Places slash1 so its top edge touches the top of the world square at y = 1.
        drawSprite(gl, game.slash1, 0, 1.0f - game.slash1.getHeight() / 2.0f);


        for (int i = 0; i < game.bullets.length; i++) {
            if (game.bullets[i].x <= -1 || game.bullets[i].x >= 1 || game.bullets[i].y <= -1
                    || game.bullets[i].y >= 1) {
                continue;
            }
            if (game.bullets[i].velocityY < 0) {
                drawSpriteScaled(gl, game.bulletSprites[frameCount % game.bulletSprites.length], game.bullets[i].x,
                        game.bullets[i].y, game.bullets[i].scale);
            }
        }

        // A bottle flagged active has been broken. Its bottom and top halves are drawn separately,
        // and the top half is offset by the animation below. A bottle not flagged active is drawn
        // whole.
        for (int i = 0; i < game.bottles.length; i++) {
            if (game.bottles[i].active) {
                drawSprite(gl, game.brokenBottomSprites[game.bottles[i].id], game.bottles[i].startX,
                        game.bottles[i].startY);
                drawSprite(gl, game.brokenTopSprites[game.bottles[i].id], game.bottles[i].startX,
                        game.bottles[i].startY + game.bottles[i].topOffset);
                // The top piece's topOffset changes by topSpeed, which starts at 0.04 on a hit and
                // drops by 0.003 each frame. The piece climbs for about 13 frames, then falls,
                // and freezes once the offset reaches -0.25.
                if (game.bottles[i].topOffset > -0.25f) {
                    game.bottles[i].topSpeed -= 0.003f;
                    game.bottles[i].topOffset += game.bottles[i].topSpeed;
                }

            } else {
                drawSprite(gl, game.bottleSprites[game.bottles[i].id], game.bottles[i].startX,
                        game.bottles[i].startY);
            }
            // A state above 0 marks a shielded bottle, counted down once per frame in updateGame.
            // After a deflection sets frames to 3, the shield is drawn twice per frame for the
            // next 3 frames as a flash.
            if (game.bottles[i].state > 0) {
                drawSprite(gl, game.shieldSprite, game.bottles[i].startX, game.bottles[i].startY);
                if (game.bottles[i].frames > 0) {
                    game.bottles[i].frames--;
                    drawSprite(gl, game.shieldSprite, game.bottles[i].startX, game.bottles[i].startY);
                }
            }
            // A hit raises phase, and while it is 1 or 2 this block advances it once per frame and
            // draws the hit sprite. A bottle hit from phase 0 therefore shows the sprite for 2
            // frames.
            if (game.bottles[i].phase > 0 && game.bottles[i].phase < 3) {
                game.bottles[i].phase++;
                drawSprite(gl, game.hitSprite, game.bottles[i].startX, game.bottles[i].startY - 0.1f);
            }
        }

        // Places slash2 so its bottom edge sits at y = -1. The overlay is drawn between the two
        // bullet passes.
        drawSprite(gl, game.slash2, 0, game.slash2.getHeight() / 2.0f - 1);

        for (int i = 0; i < game.bullets.length; i++) {
            if (game.bullets[i].x <= -1 || game.bullets[i].x >= 1 || game.bullets[i].y <= -1
                    || game.bullets[i].y >= 1) {
                continue;
            }
            if (game.bullets[i].velocityY >= 0 || game.bullets[i].scaleSpeed > 0) {
                drawSpriteScaled(gl, game.bulletSprites[frameCount % game.bulletSprites.length], game.bullets[i].x,
                        game.bullets[i].y, game.bullets[i].scale);
            }
        }

        // Current score, target score and level number in the HUD.
        drawScore(gl, game.score, -0.52f, 0.735f);
        drawScore(gl, game.targetScore, -0.52f, 0.67f);
        drawScore(gl, game.level, 0.78f, 0.745f);

        if (!GameConfig.soundEnabled) {
            drawSprite(gl, game.muteIcon, 0.88f, 0.65f);
        }
        // The bullet sprite at double size marks (0, -0.9), the point handleShootTouch passes to
        // launch.
        drawSpriteScaled(gl, game.bulletSprites[frameCount % game.bulletSprites.length], 0.0f, -0.9f, 2.0f);

        drawParticles(gl);
        // Runs after the world is drawn, so this frame shows positions from before the update. If
        // it ends the round, the next onDrawFrame already shows the result screen.
        updateGame();
        // bonusFrames is set to 10 when the bonus triggers. For those 10 frames the bonus items
        // are drawn with a fresh random rotation each frame, which makes them jitter.
        if (game.bonusFrames > 0) {
            for (int i = 0; i < game.bonusItems.length; i++) {
                drawSpriteRotated(gl, game.bonusSprites[game.bonusItems[i].kind % game.bonusSprites.length],
                        game.bonusItems[i].x, game.bonusItems[i].y, GameConfig.random.nextInt(360));

            }
            game.bonusFrames--;

        }
        drawSprite(gl, game.backButton, 0.85f, -0.9f);
        // Shown from 26.2 units (19.65 s) until the round ends at 27 (20.25 s), growing from its
        // last bonusScale by 0.05 per frame.
        if (playTime > 26.2) {
            drawSpriteScaled(gl, game.timeUpSprite, 0.0f, 0.0f, bonusScale);
            if (bonusScale < 1.3f) {
                bonusScale += 0.05f;
            }
        }
        // Texts below y 1.5 keep rising through updateRising. Every drawn text shows the current
        // combo count, and only texts flagged 1 also show a banner.
        for (int i = 0; i < game.comboTexts.length; i++) {
            if (game.comboTexts[i].y < 1.5) {
                if (game.comboTexts[i].sway == 1) {
                    drawSprite(gl, game.comboBannerSprites[game.comboTexts[i].kind], 0.0f, game.comboTexts[i].y);
                }

                drawComboCount(gl, game.combo, game.comboTexts[i].x, game.comboTexts[i].y - 0.1f);
                game.comboTexts[i].updateRising();

            }
        }
        framesSinceHit++;

    }

    /**
     * Re-initialises every shard at (-110, -100), far outside the square that drawParticles and
     * spawnParticles test.
     */
    void clearParticles() {

        for (Particle particle : game.shards) {
            particle.init(-110, -100, 0, 0, 0);
        }
    }

    /**
     * Ignores touches for the first 30 frames after the round ends, because updateGame zeroes
     * frameCount there, so a tap still in progress from play cannot press a result button. The
     * return value is not read by dispatchTouch.
     */
    boolean handleGameOverTouch(MotionEvent touch) {

        if (frameCount < 30) {
            return false;
        }
        // Keeps the previous selection so menuFrames restarts only when the finger moves onto a
        // different button.
        int prevButtonState = game.selectedButton;
        game.selectedButton = 0;
        // Hit boxes use half the sprite width but only a third of its height, plus 0.05, so the
        // stacked buttons at y -0.2, -0.35 and -0.51 are told apart by vertical position.
        if (isInRect(0.0, -0.20f, game.continueButton.getWidth() / 2.0f, game.continueButton.getHeight() / 3.0f,
                toWorldX(touch.getX()), toWorldY(touch.getY()), 0.05f)) {
            if (prevButtonState != 1) {
                menuFrames = 0;
            }
            game.selectedButton = 1;
        }
        if (isInRect(0.0, -0.35f, game.newgame.getWidth() / 2.0f, game.newgame.getHeight() / 3.0f,
                toWorldX(touch.getX()), toWorldY(touch.getY()), 0.05f)) {
            if (prevButtonState != 2) {
                menuFrames = 0;
            }
            game.selectedButton = 2;
        }
        isInRect(0.0, -0.5, game.help.getWidth() / 2.0f, game.help.getHeight() / 3.0f, toWorldX(touch.getX()),
                toWorldY(touch.getY()), 0.05f);
        if (isInRect(0.74f, -0.06f, game.iconSprites[0].getWidth() / 2.0f, game.iconSprites[0].getHeight() / 2.0f,
                toWorldX(touch.getX()), toWorldY(touch.getY()), 0.05f)) {
            game.selectedButton = 4;
        }
        if (isInRect(0f, -0.51f, game.iconSprites[0].getWidth() / 2.0f, game.iconSprites[0].getHeight() / 2.0f,
                toWorldX(touch.getX()), toWorldY(touch.getY()), 0.05f)) {
            game.selectedButton = 5;
        }
        // Acts on release only, using whichever box was last under the finger.
        if (MotionEvent.ACTION_UP == touch.getAction()) {
            switch (game.selectedButton) {
                case 100:
                    if (!GameConfig.promoPackage
                            .equalsIgnoreCase(getClass().getPackage().getName())) {
                        openMarketApp(GameConfig.promoPackage);
                    } else {
                        openDeveloperStore();
                    }
                    break;
                case 3:
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=ExampleStudio"));
                    game.context.startActivity(intent);
                    break;
                case 2:
                    GameConfig.state = 3;
                    break;

                case 1:
                    // After a lost round (state 8) play restarts at level 1. After a cleared round
                    // (state 11) the level goes up by one. resetLevel then prepares the new round
                    // before play state 5 resumes.
                    if (GameConfig.state == 8) {
                        game.level = 1;
                    } else {
                        game.level++;
                    }
                    game.resetLevel();
                    GameConfig.state = 5;

                    break;
                case 5:
                    // The leaderboard is handled by the activity held on GameRenderer.
                    GameRenderer.activity.showLeaderboard();
                    break;
            }
            game.selectedButton = 0;
        }
        return true;
    }

    /**
     * Highlights one of the five stacked menu buttons as the finger moves and acts on release. The
     * same narrowed boxes as the result screen apply: half the width, a third of the height, plus
     * 0.05.
     */
    boolean handleMainMenuTouch(MotionEvent touch) {

        int prevState = game.selectedButton;
        game.selectedButton = 0;
        if (isInRect(0.0, -0.20f, game.continueButton.getWidth() / 2.0f, game.continueButton.getHeight() / 3.0f,
                toWorldX(touch.getX()), toWorldY(touch.getY()), 0.05f)) {
            // Continue can be selected only while a round is paused, since drawMenu does not draw
            // it otherwise.
            if (game.paused) {
                if (prevState != 1) {
                    menuFrames = 0;
                }
                game.selectedButton = 1;
            }
        }
        if (isInRect(0.0, -0.35f, game.newgame.getWidth() / 2.0f, game.newgame.getHeight() / 3.0f,
                toWorldX(touch.getX()), toWorldY(touch.getY()), 0.05f)) {
            if (prevState != 2) {
                menuFrames = 0;
            }
            game.selectedButton = 2;
        }
        if (isInRect(0.0, -0.5, game.help.getWidth() / 2.0f, game.help.getHeight() / 3.0f, toWorldX(touch.getX()),
                toWorldY(touch.getY()), 0.05f)) {
            if (prevState != 3) {
                menuFrames = 0;
            }
            game.selectedButton = 3;
        }
        if (isInRect(0.0f, -0.65f, game.share.getWidth() / 2.0f, game.share.getHeight() / 3.0f,
                toWorldX(touch.getX()), toWorldY(touch.getY()), 0.05f)) {
            if (prevState != 4) {
                menuFrames = 0;
            }
            game.selectedButton = 4;
        }
        if (isInRect(0.0f, -0.80f, game.highscore.getWidth() / 2.0f, game.highscore.getHeight() / 3.0f,
                toWorldX(touch.getX()), toWorldY(touch.getY()), 0.05f)) {
            if (prevState != 5) {
                menuFrames = 0;
            }
            game.selectedButton = 5;
        }
        if (MotionEvent.ACTION_UP == touch.getAction()) {
            switch (game.selectedButton) {
                case 6:
                    GameRenderer.activity.showAchievements();
                    break;
                case 100:
                    if (!GameConfig.promoPackage
                            .equalsIgnoreCase(getClass().getPackage().getName())) {
                        openMarketApp(GameConfig.promoPackage);
                    } else {
                        openDeveloperStore();
                    }
                    break;
                case 3:
                    // State 7 shows the help screen.
                    GameConfig.state = 7;
                    break;
                case 2:

                    // Always starts over from level 1, even if a paused round exists.
                    game.level = 1;
                    game.resetLevel();
                    GameConfig.state = 5;
                    break;

                case 1:
                    game.paused = false;
                    // While paused, startTime holds the elapsed milliseconds, not a timestamp.
                    // Subtracting it from now restores a start time that resumes the clock where
                    // it stopped. Example: paused after 6000 ms, so resuming makes playTime 6000 /
                    // 750 = 8.
                    game.startTime = System.currentTimeMillis() - game.startTime;
                    GameConfig.state = 5;
                    break;
                case 4:
                    shareScore();
                    break;
                case 5:
                    GameRenderer.activity.showLeaderboard();
                    break;
            }
            game.selectedButton = 0;
        }
        return true;
    }

    /**
     * Shared by states 4 and 13. The back box is centred at (0.9, -0.9) with half-size 0.3 plus
     * 0.1, so it covers x from 0.5 and y up to -0.5. Releasing inside it returns to the menu.
     */
    boolean handleBestScoreTouch(MotionEvent touch) {

        game.selectedButton = 0;
        if (isInRect(0.9, -0.9, 0.3f, 0.3f, toWorldX(touch.getX()), toWorldY(touch.getY()), 0.1f)) {
            game.selectedButton = 1;
        }
        if (MotionEvent.ACTION_UP == touch.getAction()) {
            if (game.selectedButton == 1) {
                GameConfig.state = 3;
                game.selectedButton = 0;
            }
        }
        return true;
    }

    /**
     * Same back box and release rule as handleBestScoreTouch, for the help screen.
     */
    boolean handleHelpTouch(MotionEvent touch) {

        game.selectedButton = 0;
        if (isInRect(0.9, -0.9, 0.3f, 0.3f, toWorldX(touch.getX()), toWorldY(touch.getY()), 0.1f)) {
            game.selectedButton = 1;
        }
        if (MotionEvent.ACTION_UP == touch.getAction()) {
            if (game.selectedButton == 1) {
                GameConfig.state = 3;
                game.selectedButton = 0;
            }
        }
        return true;
    }

    /**
     * Play input: ACTION_DOWN stores the start of a swipe and ACTION_UP either hits a HUD button
     * or fires. Other actions, such as moves, are ignored.
     */
    boolean handleShootTouch(MotionEvent touch) {

        switch (touch.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = touch.getX();
                touchDownY = touch.getY();
                break;

            case MotionEvent.ACTION_UP:
                // The mute circle near the mute icon at (0.88, 0.65) toggles sound and fires
                // nothing.
                if (isInCircle(0.83f, 0.70f, 0.10f, toWorldX(touch.getX()), toWorldY(touch.getY()), 0.1f)) {
                    GameConfig.soundEnabled = !GameConfig.soundEnabled;
                    return true;
                }
                // The back circle pauses the round and opens the menu. Once playTime reaches 26.2,
                // any release does the same instead of firing.
                if (isInCircle(0.90f, -0.90f, 0.2f, toWorldX(touch.getX()), toWorldY(touch.getY()), 0.1f)
                        || playTime >= 26.2) {
                    game.paused = true;
                    game.selectedButton = 0;
                    GameConfig.state = 3;
                    // keeps the elapsed time so continuing can restore the start time
                    game.startTime = System.currentTimeMillis() - game.startTime;
                    return true;
                }
                // The swipe delta (release minus press) is turned into an angle, with the y delta
                // passed as angleOf's x and the x delta as its y. A straight upward swipe gives π
                // and velocity parts (0, 0.105). A rightward swipe gives π/2 and (0.08, 0). A tap
                // with no movement also gives π/2.
                double shootAngle = angleOf(-(touchDownY - touch.getY()), -(touchDownX - touch.getX()));
                game.shotCount++;
                // Bullets form a ring: shot n goes into slot n mod length, overwriting the oldest
                // bullet. With 5 slots, shot 7 reuses slot 2.
                game.bullets[game.shotCount % game.bullets.length].launch(0.0f, -0.9f, 1,
                        (float) Math.sin(shootAngle) * 0.08f, -(float) Math.cos(shootAngle) * 0.105f, -0.02f);
                GameConfig.playShootSound(game.context, R.raw.shoot);
                break;
        }

        return true;
    }

    /**
     * One game step per frame: move the bullets, resolve hits, count down shields, run the bonus
     * round, roll a new shield, and end the round when time runs out.
     */
    void updateGame() {

        playTime = (System.currentTimeMillis() - game.startTime) / 750.0f;
        // Every bullet is updated first, and then only those still flying are tested against the
        // bottles.
        for (Bullet bullet : game.bullets) {
            bullet.update();
        }
        for (int i = 0; i < game.bullets.length; i++) {
            if (!game.bullets[i].isFlying()) {
                continue;
            }
            for (int j = 0; j < game.bottles.length; j++) {
                // Skips bottles that are already broken and any whose box misses the bullet. The
                // box is a quarter of the intact sprite's width and height, plus 0.051.
                if (game.bottles[j].active
                        || !isInRect(game.bottles[j].startX, game.bottles[j].startY,
                                game.bottleSprites[0].getWidth() / 4.0f, game.bottleSprites[0].getHeight() / 4.0f,
                                game.bullets[i].x, game.bullets[i].y, 0.051f)) {
                    continue;
                }

                if (game.bottles[j].state > 0) {
                    // Forcing both values non-negative reverses an incoming bullet and puts it in
                    // drawGame's front pass. The bottle stays intact, and the shield flashes for 3
                    // frames.
                    game.bullets[i].velocityY = Math.abs(game.bullets[i].velocityY);
                    game.bullets[i].scaleSpeed = Math.abs(game.bullets[i].scaleSpeed);
                    GameConfig.playReflectSound(game.context, R.raw.shellreflect);
                    game.bottles[j].frames = 3;
                } else {
                    // full hit
                    framesSinceHit = 0;
                    // A combo counts only hits from consecutive shots. A miss between two hits
                    // resets it to 1. Each hit adds the current combo to the score, so three hits
                    // in a row score 1+2+3 = 6. Shot n flies in slot n % length, so the shot that
                    // hit is the latest one in slot i, not necessarily the latest thrown.
                    int shot = game.shotCount - (game.shotCount - i) % game.bullets.length;
                    if (game.lastHitShot + 1 == shot) {
                        game.combo++;
                    } else {
                        game.combo = 1;
                    }
                    // Combos of 3, 5 and 7 or more get a banner. All other combos show only the
                    // count.
                    if (game.combo == 3 || game.combo == 5 || game.combo > 6) {
                        spawnBonusText(game.bottles[j].startX, 1);
                    } else {
                        spawnBonusText(game.bottles[j].startX, 0);
                    }

                    game.lastHitShot = shot;
                    game.bottles[j].phase++;
                    game.bottles[j].active = true;
                    game.bullets[i].hit = true;
                    game.bottles[j].topSpeed = 0.04f;
                    // The bottle id seeds the shard sprite mix, so each bottle type breaks into
                    // its own sprite pattern.
                    spawnParticles(game.bottles[j].startX, game.bottles[j].startY, game.bottles[j].id);
                    GameConfig.playBreakSound(game.context, R.raw.g1);
                    game.score += game.combo;
                    if (game.bestScore < game.score) {
                        game.bestScore = game.score;
                    }
                }
            }
        }
        // Special BONUS GAME
        int resetCount = 0;
        // Each shield state drops by one per frame, so a shield set to 100 lasts 100 frames. The
        // loop also counts the broken bottles whose life is 0.
        for (int i = 0; i < game.bottles.length; i++) {
            if (game.bottles[i].state > 0) {
                game.bottles[i].state--;
            }

            if (game.bottles[i].active && game.bottles[i].life == 0) {
                resetCount++;
            }
        }
        // Triggers only when exactly six broken bottles have life 0. Each bottle then gets a life
        // of 10..19, the bonus items get x in (-0.9, 0.9) and y in 0.30..0.54, the bonus shows for
        // 10 frames and all shards are cleared.
        if (resetCount == 6) {
            for (Spark bottle : game.bottles) {
                bottle.life = GameConfig.random.nextInt(10) + 10;
            }
            game.bonusFrames = 10;
            for (Particle particle : game.bonusItems) {
                particle.init(((GameConfig.random.nextBoolean() ? GameConfig.random.nextFloat() : -GameConfig.random
                        .nextFloat()) % 0.9f), (GameConfig.random.nextInt(25) + 30) / 100.0f, 0, 0,
                        GameConfig.random.nextInt(4));
            }
            GameConfig.playAppearSound(game.context, R.raw.apear);
            clearParticles();
        }
        for (int j = 0; j < game.bottles.length; j++) {
            // When exactly five bottles qualify, every shield is removed at once.
            if (resetCount == 5) {
                game.bottles[j].state = 0;
            }
            if (game.bottles[j].life > 0) {
                game.bottles[j].tick();
            }
        }
        // On every frame count divisible by 200, one random bottle is picked and, if still intact,
        // shielded for 100 frames. A broken pick gets no shield that time.
        if (frameCount % 200 == 0) {
            int position = GameConfig.random.nextInt(game.bottles.length);
            if (!game.bottles[position].active) {
                game.bottles[position].state = 100;
            }
        }
        // The paused check stops the round ending while the menu is open. frameCount is reset so
        // the 30-frame guard in handleGameOverTouch counts from the result screen.
        if (playTime > 27 && !game.paused) {
            // The activity handles the score submission.
            GameRenderer.activity.submitScore(R.string.leaderboard_high_score);
            frameCount = 0;
            game.startTime = System.currentTimeMillis();
            // State 8 means the target was missed and state 11 means it was met. drawGameOver and
            // handleGameOverTouch both rely on this split.
            if (game.targetScore > game.score) {
                GameConfig.state = 8;
            } else {
                GameConfig.state = 11;
            }
            GameRenderer.activity.onGameFinished();
            game.paused = false;
        }

    }

    /**
     * Advances the frame clock and then draws the screen for the current state. A state not listed
     * here draws nothing.
     */
    @Override
    public void onDrawFrame(GL10 gl) {

        frameCount++;
        switch (GameConfig.state) {
            case 100:
                drawPromo(gl);
                break;
            case 0:
                // The splash stays for 120 frames, then the menu opens with frameCount back at 0.
                drawSprite(gl, game.splashScreen, 0.0f, 0.0f);
                if (frameCount > 120) {
                    GameConfig.state = 3;
                    frameCount = 0;
                }
                break;
            case 1:
                drawSprite(gl, game.skipButton, -0.8f, 0.9f);
                break;
            case 7:
                drawHelp(gl);
                break;
            case 3:
                drawMenu(gl);
                break;
            case 4:
                drawBestScore(gl);
                break;
            case 5:
                drawGame(gl);
                break;
            case 50:
                // The loading marker moves from x = -0.32 by one progress-bar width over 100
                // frames. With a bar width of 0.64, frame 50 puts it at 0. After frame 100 the
                // done button appears instead.
                if (frameCount > 100) {
                    drawSprite(gl, game.doneButton, 0.9f, -0.9f);
                } else {
                    drawSprite(gl, game.progressBar, 0.2f, -0.9f);
                    drawSprite(gl, game.progressMarker, 0.00f + frameCount * (game.progressBar.getWidth() / 100) - 0.32f,
                            -0.9f);
                }
                break;
            case 8:
            case 11:
                // States 8 and 11 share the result screen, which tells them apart to choose its
                // title and first button.
                drawGameOver(gl);
                break;
            case 13:
                drawLoadingScreen(gl);
                break;

        }

    }
}
