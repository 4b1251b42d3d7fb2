/*
 * Exercises TamaMain's game logic without running its loop: newGame builds a game, and each test
 * sets public fields, calls one step method and checks the fields it changed. Score tests point
 * user.home at a temporary directory, so the game reads and writes Desktop/score.dat there. Tests
 * that reach a space-key wait set flag_SP first, and the class timeout fails any that still block.
 */
package tama;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD) // スペース待ちで止まったら失敗にする
class TamaMainTest {

    /**
     * JUnit gives each test a fresh directory, so score files never carry over between tests.
     */
    @TempDir
    Path home;

    // main と同じく作り、syokiSettei のループに入ったところまで進める
    static TamaMain newGame() {
        TamaMain g = new TamaMain();
        g.STAGE = 1;
        g.SYOKI();
        g.COO = new Color(0, 0, 255);
        g.M = 4;
        g.RESTART();
        return g;
    }

    Path scoreFile() throws Exception {
        // This must run before the game touches scores, because the game finds score.dat under
        // user.home.
        System.setProperty("user.home", home.toString());
        return Files.createDirectories(home.resolve("Desktop")).resolve("score.dat");
    }

    @Test
    void titleWaitsForSpace() {
        TamaMain g = newGame();
        g.flag_SP = true;
        g.TIT();
        assertEquals(0, g.MA);
    }

    @Test
    void recordsAreWrittenAndReadBack() throws Exception {
        String f = scoreFile().toString();
        TamaMain.writeRecord(f, new HighScore(1200, "2026/12/01/10:00"));
        assertEquals(1200, TamaMain.readFile(f).getScore());
        TamaMain.writeRecord(f, new HighScore(345, "2026/12/02/11:30"));
        HighScore hs = TamaMain.readFile(f);
        assertEquals(345, hs.getScore());
        assertTrue(hs.toString().contains("2026/12/02/11:30"));
        // An empty file has no record, so readFile yields null.
        Files.writeString(Path.of(f), "");
        assertNull(TamaMain.readFile(f));
    }

    @Test
    void gameOverKeepsOnlyAHigherScore() throws Exception {
        Path f = scoreFile();
        Files.writeString(f, "100,2020/01/01/00:00");
        TamaMain g = newGame();
        g.flag_SP = true;
        // TIM 0 with flag_SP set lets MAIN run through to game over, where 150 is compared with
        // the stored 100.
        g.TIM = 0;
        g.TOKI = 150;
        g.MAIN();
        // The higher score replaces the old line and gets the current date in yyyy/MM/dd/HH:mm
        // form.
        assertTrue(Files.readString(f).matches("150,\\d{4}/\\d\\d/\\d\\d/\\d\\d:\\d\\d"));
        Files.writeString(f, "150,2020/01/01/00:00");
        g.TIM = 0;
        g.TOKI = 150;
        g.MAIN();
        // An equal score leaves the file untouched, so only a strictly higher score is written.
        assertEquals("150,2020/01/01/00:00", Files.readString(f));
    }

    @Test
    void clipOpensASound() throws Exception {
        URL url = ClassLoader.getSystemResource("wav/start.wav");
        Clip c = TamaMain.createClip(url);
        assertTrue(c.isOpen());
        // Matching frame counts show the whole sound was loaded into the clip.
        assertEquals(AudioSystem.getAudioInputStream(url).getFrameLength(), c.getFrameLength());
    }

    @Test
    void hitsDamageAndExplosion() {
        TamaMain g = newGame();
        g.MA = 1;
        g.ZT[1] = 2;
        g.HX[1] = 320;
        g.HY[1] = 200;
        // With MA 1 and a state-2 ball at (320,200), HANTEI counts a hit, giving NORUMA 8 and TOKI
        // 160.
        g.HANTEI();
        assertEquals(8, g.NORUMA);
        assertEquals(160, g.TOKI);

        g.MA = 0;
        g.ZT[1] = 6;
        g.HY[1] = 260;
        // With MA 0, a state-6 ball at HY 260 hurts the player instead, giving DAME 4.
        g.HANTEI();
        assertEquals(4, g.DAME);
        g.DAME = 1;
        // With DAME 1, the same hit gives BF 1.
        g.HANTEI();
        assertEquals(1, g.BF);

        g.TIM = 0;
        // When TIM reaches 0, HANTEI sets EN to 1.
        g.HANTEI();
        assertEquals(1, g.EN);

        g.TIM = 100;
        g.BAK();
        // BAK takes TIM from 100 to 80 and adds one to DAME.
        assertEquals(80, g.TIM);
        assertEquals(5, g.DAME);
    }

    @Test
    void ballsFlyInAndRespawn() {
        TamaMain g = newGame();
        g.ZT[1] = 1;
        g.TX[1] = -100;
        g.TIKX[1] = 0;
        // A state-1 ball gets ZT 1.5 and TIKX 4, and TX moves by that step from -100 to -96.
        g.TIDO();
        assertEquals(1.5, g.ZT[1]);
        assertEquals(4, g.TIKX[1]);
        assertEquals(-96, g.TX[1]);

        g.ZT[1] = 7;
        g.TX[1] = 5;
        g.TY[1] = 6;
        // A state-7 ball is reset to state 0, and its last position is kept in TXO and TYO.
        g.TIDO2();
        assertEquals(0, g.ZT[1]);
        assertEquals(5, g.TXO[1]);
        assertEquals(6, g.TYO[1]);
    }

    @Test
    void steeringTurnsAndMovesTheGround() {
        TamaMain g = newGame();
        g.ZT[1] = 2;
        g.TX[1] = 0;
        g.flag_A = true;
        // Holding A turns KAK to 15 and shifts the state-2 ball from TX 0 to 9.
        g.SOUSA();
        assertEquals(15, g.KAK);
        assertEquals(9, g.TX[1]);

        g.flag_A = false;
        g.flag_S = true;
        for (int i = 0; i < 3; i++) {
            g.SOUSA();
        }
        // Three SOUSA calls with S held bring DF to 120.
        assertEquals(120, g.DF);
    }

    @Test
    void keysChangeSettings() throws Exception {
        TamaMain g = newGame();
        int[] sound = new int[3];
        for (int i = 0; i < 3; i++) {
            g.keyPressed(new KeyEvent(g, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_S, 's'));
            sound[i] = g.kijyuflag;
        }
        // S steps kijyuflag through 2, 0 and 1 from newGame's value.
        assertArrayEquals(new int[] { 2, 0, 1 }, sound);

        g.keyPressed(new KeyEvent(g, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_W, 'w'));
        assertEquals(100, g.baisoku);
        g.keyPressed(new KeyEvent(g, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_W, 'w'));
        assertEquals(0, g.baisoku);

        Thread.sleep(1000); // 表示直後の窓の大きさの知らせが届き終わるのを待つ
        // D resizes the window to 1280 by 800.
        g.keyPressed(new KeyEvent(g, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_D, 'd'));
        assertEquals(1280, g.getWidth());
        assertEquals(800, g.getHeight());
    }

    @Test
    void lastStageClearEndsTheGame() throws Exception {
        Path f = scoreFile();
        TamaMain g = newGame();
        g.flag_SP = true;
        g.STAGE = 7;
        g.CL = 1;
        g.TIM = 50;
        g.TOKI = 1000;
        // Clearing stage 7 with TIM 50 and TOKI 1000 saves 1500 and sets STAGE back to 1.
        g.MAIN();
        assertTrue(Files.readString(f).startsWith("1500,"));
        assertEquals(1, g.STAGE);
    }
}
