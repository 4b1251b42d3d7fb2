/*
 * Runs a single-window Swing shooting game: the player turns a horizon view, aims a crosshair and
 * fires at balls that come in from depth 0 to 7, and must meet each stage's quota before energy
 * runs out. All drawing goes into one off-screen 640x400 image, which paint scales onto the frame.
 * The main thread drives everything through blocking loops with Thread.sleep: main calls
 * syokiSettei, which repeats the title (TIT), the stage card (STAGE), RESTART and the frame loop
 * MAIN forever. Each MAIN frame calls HANTEI, BAK when needed, TIDO, SOUSA, HYOJI2 and TIDO2 in
 * that order, and they pass data only through shared fields. The key listener only sets flags on
 * the event thread, and move turns them into X, Y and MA when the game loop polls it.
 */
package tama;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.geom.Line2D;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.ImageIcon;
import javax.swing.JFrame;

/**
 * Acts as both the window and its own key listener; one instance holds all game state in
 * package-private fields, so every method reads and writes the same globals.
 */
public class TamaMain extends JFrame implements KeyListener {

    int x = 200;
    int y = 100;
    int speed = 5;

    // キー入力フラグ
    boolean flag_W = false;
    /**
     * These key flags are set by keyPressed and cleared by keyReleased on the event thread, and
     * read by move on the game thread, so a held key stays true across frames.
     */
    boolean flag_A = false;
    boolean flag_S = false;
    boolean flag_D = false;
    boolean flag_SP = false;
    boolean flag_G = false;
    boolean flag_E = false;

    // 描画用イメージ
    Image image;

    // 色
    Color[] colors;

    // ゲームの状態
    int STAGE;
    /**
     * Background fill for the play screen; MAIN picks it per stage, and it is reset to blue on
     * game over and in LAST.
     */
    Color COO;
    /**
     * Frame counter bumped by each HYOJI2 call; its value mod 3 picks which ground lines JIMEN
     * draws, and its parity picks the beam dash phase while firing.
     */
    int HYO;
    /**
     * TK is the starting energy (150) and TF the energy added per cleared stage (130); M is the
     * live ball count, DAME the life drawn as DAME*4 squares, TIM the energy that drops by one
     * each frame, NORUMA the hits still needed, NO the base for the next quota, and KAK the view
     * angle in degrees, kept in 0..360.
     */
    int TK, TF, M, DAME, NO, TIM, NORUMA, KAK;

    // たまの変数
    int[] TX, TY, TXO, TYO;
    /**
     * Each ball's depth, stepped by 0.5 from 0; since it only holds multiples of 0.5, it compares
     * exactly with the z loop in HYOJI2.
     */
    double[] ZT;
    /**
     * HX/HY are screen positions computed in HYOJI2 and read by the next HANTEI; TIKX/TIKY are
     * per-ball velocities; SI/CO hold sin and cos times 10 and JIX/JIY points on a circle for each
     * whole degree 0..360; MM is the ball count per stage 1..7; TJ marks a ball hit this frame.
     */
    int[] HX, HY, MM, TIKX, TIKY, SI, CO, JIX, JIY, TJ, TOK;
    String[] NME;
    /**
     * Degree offsets for the extra ground lines, filled in SYOKI and read by JIMEN.
     */
    int[] JIME;
    /**
     * BF requests the explosion sequence, DF is the vertical ground offset clamped to ±120, FLAG
     * forces a turn direction in SOUSA, and TJI records that a hit flash was drawn, so the next
     * frame puts colors[11] back.
     */
    int BF, DF, FLAG, TJI;
    /**
     * EN is the end state (0 play, 1 energy out, 2 show game over), MA the fire flag, X and Y the
     * per-frame steering, TOKI the score and KAK2 the angle opposite KAK; TXI, TYI, HAN and IRO
     * are the center, radius and first palette slot passed implicitly to TAMA and TAMA2.
     */
    int EN, K, CL, MA, X, Y, TOKI, KAK2, KAKA, KAKA2, IRO, HAN, TXI, TYI, SOUND;

    // 音
    Clip[] clip;
    int[] clipflag;

    /**
     * GAMEN is the window-size mode stepped by gamen, 0 to 3 and then back to 0.
     */
    int zo, GAMEN = 0; // 画面サイズの状態
    /**
     * HUD values copied near the start of each MAIN frame, so the HUD redrawn at the end of that
     * frame and the panel in CLR show the values from before this frame's updates.
     */
    int DAME_tmp, TIM_tmp, NORUMA_tmp, TOKI_tmp;
    /**
     * Sound mode cycled by kijyu: 0 mutes every sound, 1 plays them, and 2 also plays the gun
     * sound while firing.
     */
    int kijyuflag = 1;
    /**
     * Either 0 or 100, toggled by the W key and subtracted from the frame delays, so MAIN's 350 ms
     * becomes 250 ms and BAK's 200 ms becomes 100 ms.
     */
    int baisoku = 0;

    // 乱数
    Random random = new Random();

    /**
     * Runs once per program start, from syokiSettei, to set the game constants and build every
     * table and per-ball array.
     */
    public void SYOKI() { // 各種配列の初期化
        TK = 150;
        TF = 130;
        M = 5;
        DAME = 5;
        NO = 9;
        TIM = TK;
        NORUMA = 9;
        HYO = 0;
        KAK = 0;

        // Ball arrays are sized from M while it is 5, and balls use indexes 1..M with slot 0 left
        // out, so any later M taken from MM must not exceed 5; every MM entry meets this.
        TX = new int[M + 1];
        TY = new int[M + 1];
        TXO = new int[M + 1];
        TYO = new int[M + 1];
        ZT = new double[M + 1];
        HX = new int[M + 1];
        HY = new int[M + 1];
        // Indexed by stage, 1 to 7.
        MM = new int[8];
        TIKX = new int[M + 1];
        TIKY = new int[M + 1];
        SI = new int[361];
        CO = new int[361];
        JIX = new int[361];
        JIY = new int[361];
        TJ = new int[M + 1];
        TOK = new int[11];
        NME = new String[11];
        JIME = new int[21];
        colors = new Color[16];

        // 地面の動きのSIN COSを計算しておくことで描画を速くさせる
        for (int i = 0; i <= 360; i++) {
            // The tables are scaled by 10 as ints, so 90 degrees gives SI 10 and CO 0. JIX/JIY
            // trace a radius-450 circle centered at (320,200), wider than the screen, so a chord
            // between opposite angles spans the whole width: JIX[0] is 770 and JIX[180] is -130,
            // both at height 200.
            SI[i] = (int) (Math.sin(i * Math.PI / 180) * 10);
            CO[i] = (int) (Math.cos(i * Math.PI / 180) * 10);
            JIX[i] = (int) (Math.cos(i * Math.PI / 180) * 450 + 320);
            JIY[i] = (int) (Math.sin(i * Math.PI / 180) * 450 + 200);
        }

        // 地面の高低の計算
        int jimeIndex = 0;
        // Steps i from 1 to 9 by 0.5, giving 17 truncated squares (1, 2, 4, 6, 9, 12 ... 81) in
        // slots 0..16; the 0.5 step is exact in floating point, so 9 is included.
        for (double i = 1; i < 9.1; i += 0.5) {
            JIME[jimeIndex] = (int) (i * i);
            jimeIndex++;
        }

        // たま初期設定
        for (int i = 1; i <= M; i++) {
            // Places all M balls at random starting spots at depth 0.
            SETTEI(i);
        }

        // 面のたま数
        MM[1] = 4;
        MM[2] = 5;
        MM[3] = 4;
        MM[4] = 3;
        MM[5] = 5;
        MM[6] = 4;
        MM[7] = 3;
    }

    /**
     * Respawns ball i at depth 0 with a random position (TX in -300..299, TY in -125..124) and
     * zero velocity.
     */
    public void SETTEI(int i) { // たまのランダム設定
        ZT[i] = 0;
        TX[i] = random.nextInt(600) - 300;
        TY[i] = random.nextInt(250) - 125;

        TIKX[i] = 0;
        TIKY[i] = 0;
    }

    /**
     * Never returns: after one SYOKI it repeats title, stage card, reset and game loop, and each
     * pass restarts with stage 1's ball count and the frame counter at 0.
     */
    public void syokiSettei() {
        // ゲーム初期設定
        STAGE = 1;

        SYOKI();

        COO = new Color(0, 0, 255);

        // ループ用
        while (true) {
            HYO = 0;
            M = MM[1];

            // Blocks until the space key is seen.
            TIT();

            STAGE();

            RESTART();

            // Returns only after the game-over screen, so the loop goes back to the title.
            MAIN(); // ゲームループ

        } // 永久ループ
    }

    /**
     * Resets one attempt at the current stage: all balls respawn, and the ground offset, view
     * angle, forced turn and life return to their start values, with the palette restored; energy,
     * score and quota are kept.
     */
    public void RESTART() { // ステージ開始初期化
        BF = 0;
        int i;
        colors[0] = new Color(0, 0, 255);
        IROSETTEI();

        for (i = 1; i <= M; i++) {
            // 配置全面ランダム
            SETTEI(i);
        }

        DF = 0;

        // 向きをリセット
        KAK = 0;

        DAME = 5;
        FLAG = 0;
    }

    /**
     * Draws the stage card, plays the start sound and holds the card for 4 seconds; colors[0] and
     * colors[5] are changed for the card, so IROSETTEI at the end restores them.
     */
    public void STAGE() { // ステージ開始画面

        Graphics g = image.getGraphics();
        Graphics2D g2;

        IROSETTEI();
        g.setColor(colors[0]);
        g.fillRect(0, 0, 640, 400);

        // ステージ開始画面
        colors[0] = new Color(0, 0, 175);
        colors[5] = new Color(255, 255, 207);
        // A black block 10 pixels right and down, with the grey frame and pale fill drawn over it,
        // leaves a drop shadow.
        g.setColor(colors[1]);
        g.fillRect(210, 110, 200, 200);
        g.setColor(colors[10]);
        g.fillRect(200, 100, 200, 200);

        g.setColor(colors[5]);
        g.fillRect(203, 103, 194, 194);

        g2 = (Graphics2D) g;

        g2.setColor(colors[0]);
        Font font2 = new Font("ＭＳ ゴシック", Font.PLAIN, 16);
        g2.setFont(font2);
        g2.drawString("ＴＡＭＡ子救出作戦", 224, 128);

        g2.drawString("ＳＴＡＧＥ　　" + STAGE, 240, 192);

        g2.drawString("ノルマ　　" + NORUMA, 256, 224);

        play(7);

        // repaint only schedules a copy of the image on the event thread; the sleep that follows
        // keeps the card on screen.
        repaint();

        try {
            Thread.sleep(4000);
        } catch (InterruptedException e) {
        }

        IROSETTEI();
    }

    /**
     * Title screen: the text fades in over 16 steps, the prompt waits for space, then the title
     * fades back out.
     */
    public void TIT() { // スタート画面
        int i;

        Graphics g = image.getGraphics();
        Graphics2D g2;
        IROSETTEI();

        g.setColor(colors[1]);
        g.fillRect(0, 0, 640, 400);

        g2 = (Graphics2D) g;

        g2.setColor(colors[0]);
        Font font2 = new Font("ＭＳ ゴシック", Font.PLAIN, 70);
        g2.setFont(font2);

        for (i = 0; i <= 15; i++) {

            // Grey runs from 15 to 255 in steps of 16; i=15 gives 255, which is white.
            g2.setColor(new Color(i * 16 + 15, i * 16 + 15, i * 16 + 15));

            g2.drawString("ＴＡＭＡ－ＴＡＭＡ", 0, 112);
            g2.drawString("うおーず", 176, 224);

            repaint();

            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
            }

        }

        g2.setColor(colors[15]);
        font2 = new Font("ＭＳ ゴシック", Font.PLAIN, 16);
        g2.setFont(font2);
        g2.drawString("作成：ＥＸＡＭＰＬＥ．ＡＵＴＨＯＲ", 360, 304);

        g2.drawString("スペースキーを押してください", 208, 368);

        repaint();

        // Polls input every 100 ms; move sets MA to 1 once the space flag is held.
        while (MA == 0) {
            move();

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }

        MA = 0;

        for (i = 15; i >= 0; i--) {

            g2.setColor(new Color(i * 16 + 15, i * 16 + 15, i * 16 + 15));

            g2.drawString("ＴＡＭＡ－ＴＡＭＡ", 8, 112);
            g2.drawString("うおーず", 176, 224);

            repaint();

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }

        }

        IROSETTEI();

    }

    /**
     * Stage-clear panel: redraws the play scene over the last frame, shows the HUD from the values
     * saved before the clearing frame, adds the energy bonus to the score and waits 5 seconds,
     * then goes on to LAST after the final stage.
     */
    public void CLR() { // クリア画面

        HYOJI2(); // 微動だにせずメイン画面、最後まで残ってるたまも動かさず、ゲームスクリーンを保持

        Graphics g = image.getGraphics();
        Graphics2D g2;

        g.setColor(colors[10]);

        g.fillRect(200, 100, 200, 200);

        g.setColor(colors[5]);

        g.fillRect(203, 103, 194, 194);

        // ステージクリア画面
        g2 = (Graphics2D) g;

        g2.setColor(colors[15]);
        Font font3 = new Font("ＭＳ ゴシック", Font.PLAIN, 16);
        g2.setFont(font3);
        g2.drawString("ＬＩＦＥ：", 16, 352);
        g2.drawString("ＳＣＯＲＥ：", 8, 368);
        g2.drawString("ノルマ：", 480, 352);
        g2.drawString("ＥＮＥＲＧＹ：", 448, 368);

        // Four squares per life point, 8 pixels apart from x=104; 5 lives draw 20 squares ending
        // at x=256.
        for (int i = 1; i <= DAME_tmp * 4; i++) {
            g2.drawString("■", (i + 12) * 8, 352);
        }

        g2.drawString(TIM_tmp + "", 568, 368);
        g2.drawString(NORUMA_tmp + "", 568, 352);
        g2.drawString(TOKI_tmp + "", 112, 368);

        // 表示
        Font font2 = new Font("ＭＳ ゴシック", Font.PLAIN, 16);
        g2.setFont(font2);

        g2.drawString("ＣＬＥＡＲ！！", 248, 128);

        g2.drawString("ＥＮＥＲＧＹ ＢＯＮＵＳ", 208, 176);

        g2.drawString(TIM + "　×　10　＝　" + (TIM * 10), 216, 208);

        // The bonus is ten points per remaining unit of energy, so 57 energy adds 570.
        TOKI += TIM * 10;
        g2.drawString("ＳＣＯＲＥ＝　" + TOKI, 224, 240);

        play(6);
        repaint();
        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) {
        }

        // MAIN increments STAGE before calling this, so 8 means stage 7 has just been cleared.
        if (STAGE == 8) {
            LAST(); // 最終画面
        }
    }

    /**
     * Reads the first line of the file as a comma-separated score and text into a HighScore;
     * returns null when the file is missing, cannot be read or has an empty first line, and prints
     * the exception in the I/O cases.
     */
    public static HighScore readFile(String f){
        FileInputStream fis;
        InputStreamReader isr;
        BufferedReader br = null;
        HighScore hs = null;

        try {
            fis = new FileInputStream(f);
            isr = new InputStreamReader(fis, "UTF-8");
            br = new BufferedReader(isr);
            String line = br.readLine();
            if(line != null && !line.equals("")) {
                String[] data = line.split(",");
                hs = new HighScore(Integer.parseInt(data[0]),data[1]);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
            // br stays null when opening failed, leaving nothing to close.
            if(br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return hs;
    }

    /**
     * Replaces the whole file with the record's CSV text in UTF-8; errors are printed and
     * otherwise ignored.
     */
    public static void writeRecord(String fileName, HighScore hs){
        BufferedWriter bw = null;
        FileOutputStream fos;
        OutputStreamWriter osw;
        try {
            fos = new FileOutputStream(fileName);
            osw = new OutputStreamWriter(fos, "UTF-8");
            bw = new BufferedWriter(osw);
            bw.append(hs.toCSV());
            bw.flush();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
            if(bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Game-over screen: compares the score with the stored record and saves a new one only when
     * the score is strictly higher, draws the result panel over the frozen play scene, waits for
     * space, then resets energy, score and the clear flag for the next game.
     */
    public void EN() { // 終了画面

        boolean isHighScore = false;

        // ハイスコア読込

        String f = System.getProperty("user.home") +"/Desktop/score.dat";

        System.out.println(f);
        HighScore hs = readFile(f);

        int highScore;
        // With no stored record, any score above 0 counts as a new high score.
        if(hs == null) {
            highScore = 0;
        }else {
            highScore = hs.getScore();
        }

        if (highScore < TOKI) {
            isHighScore = true;
        }
        if(isHighScore) {
            Date today = new Date();
            // The timestamp is stored as the text half of the record.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd/HH:mm");
            String date = sdf.format(today);
            hs = new HighScore(TOKI,date);
            // ハイスコアを記録
            writeRecord(f, hs);
        }

        HYOJI2(); // 微動だにせずメイン画面、最後まで残ってるたまも動かさず、ゲームスクリーンを保持

        // ゲームオーバー
        colors[5] = new Color(255, 255, 207);
        Graphics g = image.getGraphics();
        Graphics2D g2 = null;

        g.setColor(colors[10]);

        g.fillRect(50, 50, 540, 300);

        g.setColor(colors[5]);

        g.fillRect(53, 53, 534, 294);

        g2 = (Graphics2D) g;

        g2.setColor(colors[1]);
        Font font2 = new Font("ＭＳ ゴシック", Font.PLAIN, 16);
        g2.setFont(font2);

        g2.drawString("ＧＡＭＥ ＯＶＥＲ", 240, 128);

        // hs is the new record when one was just set, otherwise the stored one; with none,
        // highScore 0 is shown.
        g2.drawString("ＨＩＧＨＳＣＯＲＥ＝　" + (hs != null ? hs : highScore + "点"), 136, 208);

        g2.drawString("ＹＯＵＲ ＳＣＯＲＥ＝　" + TOKI + "点", 200, 240);

        if(isHighScore) {
            g2.drawString("ハイスコア更新！！",240,256);
        }

        g2.drawString("スペースキーを押してください", 200, 288);

        repaint();

        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
        }

        move();

        MA = 0;

        // Returns once space is held; the resets below prepare the next game, which syokiSettei
        // starts at the title.
        while (MA == 0) {
            move();

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }

        }

        MA = 0;
        TIM = TK;
        TOKI = 0;
        CL = 0;

    }

    /**
     * Ending screen after the last stage: a growing ball crosses a black screen, the closing text
     * fades in, and after space the quota, life, energy and background go back to their stage 1
     * values.
     */
    public void LAST() { // 終わり画面

        Graphics g = image.getGraphics();
        Graphics2D g2;

        colors[0] = new Color(0, 0, 0);
        g.setColor(colors[0]);
        g.fillRect(0, 0, 640, 400);

        repaint();

        TXI = 0;
        TYI = 0;
        // 101 steps: the radius grows by one each step up to 100 while the center moves 20 right
        // and 15 down; TAMA also pulls TXI/TYI up-left by a share of the radius, so the path
        // drifts from that straight line.
        for (int htk = 0; htk <= 100; htk++) {
            TXI += 20;
            TYI += 15;

            IRO = 6;
            HAN = htk;

            TAMA();

            repaint();

            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }

        }

        g2 = (Graphics2D) g;

        g2.setColor(colors[15]);
        Font font2 = new Font("ＭＳ ゴシック", Font.PLAIN, 16);
        g2.setFont(font2);
        g2.drawString("ＴＡＭＡ　ＴＡＭＡ　うおーず", 216, 128);
        g2.drawString("完", 304, 240);

        g2.drawString("ＰＲＥＳＥＮＴＥＤ　ＢＹ　ＥＸＡＭＰＬＥ．ＡＵＴＨＯＲ", 96, 320);

        g2.setColor(colors[0]);
        Font font3 = new Font("ＭＳ ゴシック", Font.PLAIN, 70);
        g2.setFont(font3);

        // Only nine steps, so this title text stops at mid grey, 143.
        for (int i = 0; i <= 8; i++) {

            g2.setColor(new Color(i * 16 + 15, i * 16 + 15, i * 16 + 15));

            g2.drawString("ＴＡＭＡ－ＴＡＭＡ", 8, 112);
            g2.drawString("うおーず", 176, 224);

            repaint();

            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
            }

        }

        g2.setFont(font2);

        g2.setColor(colors[4]);
        g2.drawString("スペースキーを押してください", 160, 368);

        repaint();

        move();

        MA = 0;

        while (MA == 0) {
            move();

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }

        }

        MA = 0;
        TIM = TK;
        NORUMA = 9;
        NO = 9;

        EN = 0;
        DAME = 5;
        COO = new Color(0, 0, 255);
        IROSETTEI();
    }

    /**
     * Frame loop of one game, which runs until game over and then returns to syokiSettei. Each
     * pass clears to COO and handles end, reset and stage clear, then runs the hit test,
     * explosion, ball motion, input, drawing, respawn and energy drain, and sleeps 350 ms less
     * baisoku.
     */
    public void MAIN() { // メイン画面

        boolean gotoflag = true;
        boolean endflag = false;

        while (gotoflag) {
            gotoflag = false;

            Graphics g = image.getGraphics();
            Graphics2D g2;

            g.setColor(COO);
            g.fillRect(0, 0, 640, 400);

            // TJI is set when HYOJI2 drew a hit flash last frame; that flash also turned
            // colors[11] white, so this sets it back to grey.
            if (TJI == 1) {

                g.setColor(COO);
                g.fillRect(0, 0, 640, 400);
                colors[11] = new Color(175, 175, 175);
            }

            g2 = (Graphics2D) g;

            g2.setColor(colors[15]);
            Font font2 = new Font("ＭＳ ゴシック", Font.PLAIN, 16);
            g2.setFont(font2);

            g2.drawString("ＬＩＦＥ：", 16, 352);
            g2.drawString("ＳＣＯＲＥ：", 8, 368);

            g2.drawString("ノルマ：", 480, 352);
            g2.drawString("ＥＮＥＲＧＹ：", 448, 368);

            for (int i = 1; i <= DAME * 4; i++) {
                g2.drawString("■", (i + 12) * 8, 352);
            }

            TJI = 0; // 爆発初期化

            if (TIM < 0) {
                TIM = 0; // TIM が-1になるのを修正するだけ
            }

            g2.drawString(TIM + "", 568, 368);
            g2.drawString(NORUMA + "", 568, 352);
            g2.drawString(TOKI + "", 112, 368);

            // Saved before this frame's hit test, motion and energy drain, for CLR and for the HUD
            // redraw at the bottom of the loop.
            DAME_tmp = DAME;
            TIM_tmp = TIM;
            NORUMA_tmp = NORUMA;
            TOKI_tmp = TOKI;

            // EN reaches 2 only one pass after HANTEI set it to 1, so the energy-out message stays
            // up for one frame before the game-over screen.
            if (EN == 2) { // 終了
                EN = 0;
                KAK = K;
                STAGE = 1;
                EN(); // 呼び出し
                IROSETTEI();
                COO = new Color(0, 0, 255);
                return;
            }

            // Energy is gone: quota, stage and life go back to their start values and the stage is
            // reset, and EN moves to 2 so the next pass shows game over; gotoflag skips this
            // pass's hit test and movement.
            if (EN == 1) { // リセット
                NORUMA = 9;
                NO = 9;
                EN = 2;
                STAGE = 1;
                DAME = 5;
                K = KAK;
                RESTART();
                gotoflag = true;
            }

            if (CL == 1) { // ステージクリア処理

                // The quota rises by one per stage: stage 1 starts at 9, clearing it makes NORUMA
                // and NO 10, and clearing stage 2 makes 11, so stage n from 2 on needs 8+n hits.
                NORUMA = NO + 1; // NO は9 10 11 12　と進む　STAGEも
                NO++;
                CL = 0;
                STAGE++;
                // クリア画面
                CLR();
                if (STAGE == 1) {
                    COO = new Color(0, 0, 255);
                }
                if (STAGE == 2) {
                    COO = new Color(255, 96, 111);
                }
                if (STAGE == 3) {
                    COO = new Color(0, 0, 111);
                }
                if (STAGE == 4) {
                    COO = new Color(111, 111, 255);
                }
                if (STAGE == 5) {
                    COO = new Color(0, 0, 255);
                }
                if (STAGE == 6) {
                    COO = new Color(175, 175, 175);
                }
                if (STAGE == 7) {
                    COO = new Color(0, 0, 79);
                }
                // Clearing stage 7 ends the game: CLR has already shown LAST, and EN() records the
                // score.
                if (STAGE == 8) { // STAGE が８なら
                    endflag = true;
                    gotoflag = false;
                    EN = 0;
                    KAK = K;
                    EN(); // EN()を呼び出す
                    STAGE = 1;
                    return;
                }

                // Ball count for the new stage, at most 5 from MM, so it fits the arrays made in
                // SYOKI; leftover energy carries over with 130 added.
                M = MM[STAGE]; // 最大のたま数のセット
                TIM += TF; // エネルギー加算

                STAGE(); // ステージ開始画面

                RESTART(); // データリセット

                gotoflag = true; // 次へ

            }

            // HANTEI reads HX/HY from the previous frame's HYOJI2 and MA, X, Y from the previous
            // SOUSA, so a shot is tested against what was on screen when it was fired.
            if (gotoflag == false) {
                HANTEI(); // 当たり判定
            }
            // Life ran out: BAK plays the explosion and takes 20 energy, and RESTART refills life
            // to 5, so losing all life costs energy and restarts the stage instead of ending the
            // game.
            if (BF == 1) {
                BAK(); // 爆発すいっち
                RESTART();
                gotoflag = true;
            }

            if (gotoflag == false) {
                // Balls advance before input is applied, and both happen before drawing, so each
                // frame shows the positions after this step.
                TIDO(); // たまの移動
            }

            if (gotoflag == false) {
                SOUSA(); // 操作
            }

            if (gotoflag == false) {
                HYOJI2(); // ファミコンぽく表示
            }

            if (gotoflag == false) {
                // Respawn comes after drawing; HYOJI2's last pass skips a ball at depth 7, so it
                // vanishes for that frame and starts again at depth 0.
                TIDO2(); // 近づいたたまを再配置
            }

            if (gotoflag == false) {
                // One unit of energy per frame, so the starting 150 lasts 150 frames, about 52
                // seconds at 350 ms, before any bonus.
                TIM--; // タイムマイナス
            }
            // endflag is set only on the stage 8 path, which returns first, so in practice the
            // loop ends only through a return.
            if (endflag == false) {
                gotoflag = true; // ループ継続
            }
            // The HUD labels and saved values are drawn again because HYOJI2 has drawn over the
            // scene.
            Font font3 = new Font("ＭＳ ゴシック", Font.PLAIN, 16);
            g2.setFont(font3);

            g2.drawString("ＬＩＦＥ：", 16, 352);
            g2.drawString("ＳＣＯＲＥ：", 8, 368);
            g2.drawString("ノルマ：", 480, 352);
            g2.drawString("ＥＮＥＲＧＹ：", 448, 368);

            for (int i = 1; i <= DAME_tmp * 4; i++) {
                g2.drawString("■", (i + 12) * 8, 352);
            }

            g2.drawString(TIM_tmp + "", 568, 368);
            g2.drawString(NORUMA_tmp + "", 568, 352);
            g2.drawString(TOKI_tmp + "", 112, 368);

            repaint();

            try {
                Thread.sleep(350 - baisoku);
            } catch (InterruptedException e) {
            }

        }
    }

    /**
     * Explosion sequence when life runs out: 21 steps spin the horizon 20 degrees each, flash
     * random colors and draw a shrinking ball sinking from the cannon, with a blast sound on the
     * second and last steps; a one-second white flash and a stage reset follow.
     */
    public void BAK() { // 爆発ルーチン

        int a, v;
        TIM -= 20;

        // 爆発アニメーション
        for (a = 0; a <= 20; a++) {
            // KAK is wrapped after the addition so it stays in 0..360 and can index JIX/JIY;
            // 350+20=370 becomes 10, and KAK2 becomes 550-360=190.
            KAK = KAK + 20; // 度
            KAK2 = KAK + 180;

            if (KAK2 > 360) {
                KAK2 = KAK2 - 360;
            }
            if (KAK > 360) {
                KAK = KAK - 360;
            }

            // Red with a random blue of 0 to 160 in steps of 16.
            colors[0] = new Color(255, 0, random.nextInt(11) * 16);

            Graphics g = image.getGraphics();
            g.setColor(colors[0]);
            g.fillRect(0, 0, 640, 400);

            g.setColor(colors[1]);
            g.drawLine(JIX[KAK], JIY[KAK] + DF, JIX[KAK2], JIY[KAK2] + DF);

            // 爆発部分表示
            TXI = 320;
            // The ball moves down 3 pixels per step while its radius shrinks from 30 to 10.
            TYI = 260 + (a * 3);
            IRO = 6;
            HAN = 30 - a;

            TAMA();

            // 爆発閃光
            int tmp;
            for (v = 1; v <= 4; v++) {
                // Four random circles per step, in palette slots 10 to 14 with radius 10 to 59.
                g.setColor(colors[random.nextInt(5) + 10]);
                tmp = random.nextInt(50) + 10;
                g.fillOval(320 + random.nextInt(100) - 50 - tmp, 260 + a * random.nextInt(30) - tmp, tmp * 2, tmp * 2);

            }

            repaint();

            try {
                Thread.sleep(200 - baisoku);
            } catch (InterruptedException e) {
            }

            if (a == 1 || a == 20) {
                int i = random.nextInt(3) + 1;
                if (i == 1) {
                    play(1);
                }
                if (i == 2) {
                    play(3);
                }
                if (i == 3) {
                    play(4);
                }
                if (i == 4) {
                    play(4);
                }

            }
        }

        SOUND = 0;

        // フラッシュ
        Graphics g = image.getGraphics();
        g.setColor(colors[15]);
        g.fillRect(0, 0, 640, 400);
        repaint();
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
        }

        RESTART();

    }

    /**
     * Draws one play frame over the image: horizon and ground lines, every ball from back to
     * front, the crosshair and, while firing, the beam lines, then the cannon. It also bumps HYO
     * and stores each ball's screen position in HX/HY for the next HANTEI.
     */
    public void HYOJI2() { // メイン画面

        int tek;

        boolean hasen = false;

        HYO++;

        // Opposite end of the horizon; KAK is at most 360, so one subtraction keeps KAK2 inside
        // the tables.
        KAK2 = KAK + 180;

        if (KAK2 > 360) {
            KAK2 = KAK2 - 360;
        }

        Graphics g = image.getGraphics();
        g.setColor(colors[13]);

        // 地面(１)
        g.drawLine(JIX[KAK], JIY[KAK] + DF, JIX[KAK2], JIY[KAK2] + DF);

        // 地面(２)
        JIMEN();

        // 弾表示
        for (double z = 0; z <= 7; z += 0.5) {
            // The outer loop over depths 0 to 7 by 0.5, with the ball loop inside, draws far balls
            // first so nearer ones cover them; each ball is drawn only on the pass equal to its
            // depth.
            for (tek = 1; tek <= M; tek++) {
                // Rotates the ball's ground position by -KAK using the ×10 tables, then centers it
                // on (320,240) with y pointing up; at KAK 0, TX 100 and TY 50 land on (420,190).
                HX[tek] = (int) (TX[tek] * CO[360 - KAK] * 0.1 - TY[tek] * SI[360 - KAK] * 0.1 + 320);
                HY[tek] = (int) (240 - (TX[tek] * SI[360 - KAK] * 0.1 + TY[tek] * CO[360 - KAK] * 0.1));
                HAN = (int) ZT[tek];
                TXI = HX[tek];
                TYI = HY[tek];

                // A hit ball has its depth zeroed on the first pass, so on later passes HAN comes
                // out 0 and is replaced by 147; the flash is drawn at that radius on the last pass
                // in palette slots 12 to 14, and the white slots 0 and 11 plus TJI make MAIN
                // restore the grey next frame.
                if (TJ[tek] == 1) {

                    HAN = (int) (ZT[tek] * ZT[tek] * 3);
                    if (ZT[tek] < 0.5) {
                        HAN = 147;
                    }
                    colors[0] = new Color(255, 255, 255);
                    colors[11] = new Color(255, 255, 255);
                    TJI = 1; // カウントダウン爆発
                    IRO = 12;

                    if (ZT[tek] == z) {
                        TAMA();
                        BakuhatsuSound();
                    }
                    if (ZT[tek] == 0 && z == 7) {
                        TAMA();
                        BakuhatsuSound();
                    }

                    ZT[tek] = 0;
                } else {

                    // Normal balls use their depth squared as the radius (depth 6 gives 36 pixels)
                    // and palette slots 2 to 4.
                    if (z != 7) { // 最終周回では描かない
                        IRO = 2;
                        HAN = (int) (ZT[tek] * ZT[tek]);
                        if (ZT[tek] == z) {

                            TAMA2();
                        }
                    }
                }
            }
        }

        // While firing, odd frames shift the dash pattern by 3 pixels and even frames do not, so
        // the beam dashes appear to move.
        if (MA == 1 && HYO % 2 == 1) {
            hasen = true;
        }

        // 照準画面中央形成
        g.drawRect(316 - X, 196 - Y, 8, 8);
        // The crosshair square above is 8 pixels wide and centered on (320-X, 200-Y), so steering
        // moves it against X and Y (X 15 puts it at x 305); g still holds the ground color because
        // TAMA2 and JIMEN draw through their own Graphics.
        if (MA == 1) {
            // Y is halved after the crosshair is drawn, so the beam ends and the next HANTEI aim
            // at half the vertical offset, while X is unchanged.
            Y = Y / 2;
            g.setColor(colors[15]);
            if (hasen) {
                //点線表示
                Graphics2D g2 = (Graphics2D) g;

                float[] dash = { 3f, 3f };
                BasicStroke dashStroke = new BasicStroke(0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash,
                        3f);
                g2.setStroke(dashStroke);

                Line2D ch = new Line2D.Double(281, 260, 318 - X, 200 - Y);
                g2.draw(ch);

                ch = new Line2D.Double(359, 260, 322 - X, 200 - Y);
                g2.draw(ch);
            } else {
                //点線表示
                Graphics2D g2 = (Graphics2D) g;

                float[] dash = { 3f, 3f };
                BasicStroke dashStroke = new BasicStroke(0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash,
                        0f);
                g2.setStroke(dashStroke);

                Line2D ch = new Line2D.Double(281, 260, 318 - X, 200 - Y);
                g2.draw(ch);

                ch = new Line2D.Double(359, 260, 322 - X, 200 - Y);
                g2.draw(ch);
                // The gun sound plays in mode 2 on even frames only, because odd frames take the
                // other branch.
                if(kijyuflag == 2) {
                    play(9);
                }
            }
        }

        // キャノン砲台
        IRO = 6;
        // Cannon at (320,260) with radius 30 in palette slots 6 to 8; HANTEI measures damage from
        // this point.
        TXI = 320;
        TYI = 260;
        HAN = 30;
        TAMA2(); //塔表示
        IRO = 12;
        g.setColor(colors[7]);
        g.fillRect(281, 257, 8, 6); // 左車輪
        g.fillRect(351, 257, 8, 6); // 右車輪
    }

    /**
     * Plays sound number no through soundOnM, which maps the numbers to files.
     */
    public void play(int no) {// 音出力
        soundOnM(no);
    }

    /**
     * Draws a shaded ball centered on TXI, TYI with radius HAN: a black disk, then three smaller
     * disks in slots IRO, IRO+1 and IRO+2, each nudged up-left, then a small white highlight. It
     * changes TXI, TYI and IRO as it goes, so callers set all three before every call, and IRO
     * must be 13 or less to stay inside the 16-slot palette.
     */
    public void TAMA() { // たま描画

        Graphics g = image.getGraphics();

        // 外部描画円
        g.setColor(colors[1]);
        g.fillOval(TXI - HAN, TYI - HAN, HAN * 2, HAN * 2);

        // 中段描画(１)
        TXI = TXI - (HAN / 50);
        // The integer offsets grow with the radius: at HAN 30 the steps are 0, 1, 1 and 10, which
        // puts the highlight 12 pixels up-left with radius 4.
        TYI = TYI - (HAN / 50);

        g.setColor(colors[IRO]);
        // Radii are 93, 87 and 80 percent of HAN, truncated, which gives 27, 26 and 24 at HAN 30.
        g.fillOval(TXI - (int) (HAN * 0.93), TYI - (int) (HAN * 0.93), ((int) (HAN * 0.93)) * 2,
                ((int) (HAN * 0.93)) * 2);

        // 中段描画(２)
        TXI = TXI - (HAN / 30);
        TYI = TYI - (HAN / 30);

        IRO++;
        g.setColor(colors[IRO]);
        g.fillOval(TXI - (int) (HAN * 0.87), TYI - (int) (HAN * 0.87), ((int) (HAN * 0.87)) * 2,
                ((int) (HAN * 0.87)) * 2);

        // 中段描画(３)
        TXI = TXI - (HAN / 30);
        TYI = TYI - (HAN / 30);

        IRO++;
        g.setColor(colors[IRO]);
        g.fillOval(TXI - (int) (HAN * 0.8), TYI - (int) (HAN * 0.8), ((int) (HAN * 0.8)) * 2, ((int) (HAN * 0.8)) * 2);

        // 中心点描画
        TXI = TXI - (HAN / 3);
        TYI = TYI - (HAN / 3);

        IRO++;
        g.setColor(colors[15]);
        g.fillOval(TXI - (int) (HAN * 0.15), TYI - (int) (HAN * 0.15), ((int) (HAN * 0.15)) * 2,
                ((int) (HAN * 0.15)) * 2);

    }

    /**
     * Uses the same layering as TAMA for any IRO other than 5; with IRO 5 it instead draws at the
     * fixed cannon spot with radius 30, unless HAN is 0.
     */
    public void TAMA2() { // キャノン塔描画

        if (IRO != 5) {

            Graphics g = image.getGraphics();

            // 丸い部分描画(１)
            g.setColor(colors[1]);
            g.fillOval(TXI - HAN, TYI - HAN, HAN * 2, HAN * 2);

            // 丸い部分描画(２)
            TXI = TXI - (HAN / 50);
            TYI = TYI - (HAN / 50);

            g.setColor(colors[IRO]);
            g.fillOval(TXI - (int) (HAN * 0.93), TYI - (int) (HAN * 0.93), ((int) (HAN * 0.93)) * 2,
                    ((int) (HAN * 0.93)) * 2);

            // 丸い部分描画(３)
            TXI = TXI - (HAN / 30);
            TYI = TYI - (HAN / 30);

            IRO++;
            g.setColor(colors[IRO]);
            g.fillOval(TXI - (int) (HAN * 0.87), TYI - (int) (HAN * 0.87), ((int) (HAN * 0.87)) * 2,
                    ((int) (HAN * 0.87)) * 2);

            // 丸い部分描画(４)
            TXI = TXI - (HAN / 30);
            TYI = TYI - (HAN / 30);

            IRO++;
            g.setColor(colors[IRO]);
            g.fillOval(TXI - (int) (HAN * 0.8), TYI - (int) (HAN * 0.8), ((int) (HAN * 0.8)) * 2,
                    ((int) (HAN * 0.8)) * 2);

            // 中心点描画
            TXI = TXI - (HAN / 3);
            TYI = TYI - (HAN / 3);

            IRO++;
            g.setColor(colors[15]);
            g.fillOval(TXI - (int) (HAN * 0.15), TYI - (int) (HAN * 0.15), ((int) (HAN * 0.15)) * 2,
                    ((int) (HAN * 0.15)) * 2);

        } else {

            if (HAN == 0) { // 半径が0 なら処理を中断
                return;
            }

            TXI = 320; // Set
            TYI = 260;
            HAN = 30;

            Graphics g = image.getGraphics();

            // 丸い部分描画(１)
            g.setColor(colors[1]);
            g.fillOval(TXI - HAN, TYI - HAN, HAN * 2, HAN * 2);

            // 丸い部分描画(２)
            TXI = TXI - (HAN / 50);
            TYI = TYI - (HAN / 50);

            g.setColor(colors[IRO]);
            g.fillOval(TXI - (int) (HAN * 0.93), TYI - (int) (HAN * 0.93), ((int) (HAN * 0.93)) * 2,
                    ((int) (HAN * 0.93)) * 2);

            // 丸い部分描画(３)
            TXI = TXI - (HAN / 30);
            TYI = TYI - (HAN / 30);

            IRO++;
            g.setColor(colors[IRO]);
            g.fillOval(TXI - (int) (HAN * 0.87), TYI - (int) (HAN * 0.87), ((int) (HAN * 0.87)) * 2,
                    ((int) (HAN * 0.87)) * 2);

            // 丸い部分描画(４)
            TXI = TXI - (HAN / 30);
            TYI = TYI - (HAN / 30);

            IRO++;
            g.setColor(colors[IRO]);
            g.fillOval(TXI - (int) (HAN * 0.8), TYI - (int) (HAN * 0.8), ((int) (HAN * 0.8)) * 2,
                    ((int) (HAN * 0.8)) * 2);

            // 中心点描画
            TXI = TXI - (HAN / 3);
            TYI = TYI - (HAN / 3);

            IRO++;
            g.setColor(colors[15]);
            g.fillOval(TXI - (int) (HAN * 0.15), TYI - (int) (HAN * 0.15), ((int) (HAN * 0.15)) * 2,
                    ((int) (HAN * 0.15)) * 2);
        }
    }

    /**
     * Draws ground lines as chords between angles KAK+d and KAK2-d for offsets d from JIME,
     * parallel to the horizon and on its lower side at KAK 0. Only lines where P mod 3 equals HYO
     * mod 3 are drawn, 5 or 4 of the 13, and the set shifts each frame so the ground seems to
     * scroll.
     */
    public void JIMEN() { // 地面描画

        int P;

        for (P = 0; P <= 12; P++) {

            // 地面交差
            if (P % 3 == HYO % 3) {

                KAKA = KAK + JIME[P]; // X
                KAKA2 = KAK2 - JIME[P];

                // 地面padding
                if (KAKA < 0)
                    KAKA += 360;
                else if (KAKA > 360)
                    KAKA -= 360;

                // 地面padding
                if (KAKA2 < 0)
                    KAKA2 += 360;
                else if (KAKA2 > 360)
                    KAKA2 -= 360;

                Graphics g = image.getGraphics();
                g.setColor(colors[13]);
                g.drawLine(JIX[KAKA], JIY[KAKA] + DF, JIX[KAKA2], JIY[KAKA2] + DF);
            }
        }
    }

    /**
     * Turns input into motion for one frame: clears MA, X and Y, polls move, shifts the ground and
     * balls, then rotates the view by X and handles the forced turn and the recentering of KAK.
     */
    public void SOUSA() { // 操作コマンド処理

        MA = 0;
        X = 0;
        Y = 0;
        move();

        // FLAG keeps the view turning at 30 degrees per frame, overriding input, while KAK is in
        // the back half (90 to 270), and is dropped once KAK is below 90 or above 270; turning
        // from 80 to 95 sets FLAG 2, then KAK goes 125, 155 ... 275, where FLAG clears.
        if ((FLAG == 1 || FLAG == 2) && (KAK < 90 || KAK > 270)) {
            FLAG = 0;
        }

        if (FLAG == 1) {
            X = -30;
        } else if (FLAG == 2) {
            X = 30;
        } // 向きを変える

        // A Y of ±15 moves the ground 45 pixels per frame, clamped to ±120 inside the loop below.
        DF = DF + Y * 3; // 地面の垂直位置
        // 弾の移動
        for (int tek = 1; tek <= M; tek++) {
            // Parallax: the shift scales with depth, so X 15 at depth 4 moves a ball 18 units.
            TX[tek] = (int) (TX[tek] + X * ZT[tek] * 0.3); // 弾移動
            TY[tek] = (int) (TY[tek] - Y * ZT[tek] * 0.3);

            if (DF > 120) {
                DF = 120; // 垂直限界
            } else if (DF < -120) {
                DF = -120; // 垂直限界
            }
        }

        // With no steering, KAK eases back toward 0 in 20-degree steps and snaps to 0 when within
        // 20 degrees: 45 goes 25, 5, 0, and 275 goes 295, 315, 335, 355, 0.
        KAK = KAK + X; // 地面の回転
        if (X == 0) {
            if (KAK <= 90 && KAK >= 20) {
                KAK -= 20;
            } else if (KAK >= 270 && KAK <= 340) {
                KAK += 20;
            } else if (KAK <= 90 || KAK >= 270) {
                KAK = 0;
            } // 角度補正
        }

        if (KAK > 90 && KAK < 270)

        {
            if (X < 0) {
                FLAG = 1;
            } else if (X > 0) {
                FLAG = 2;
            }
        }

        // Wraps KAK back into 0..360 so it can index the angle tables.
        if (KAK > 360) {
            KAK -= 360;
        } else if (KAK < 0) {
            KAK += 360;
        } // 角度調整

    }

    /**
     * Plays the damage sound, number 5.
     */
    public void DamageSound() {
        SOUND = 1;
        if (SOUND == 1) {
            play(5);
            SOUND = 0;
        }
    }

    /**
     * Plays one of the blast sounds 1, 3 or 4, chosen at random.
     */
    public void BakuhatsuSound() {
        SOUND = 2;
        if (SOUND == 2) {
            int i = random.nextInt(3) + 1;
            if (i == 1) {
                play(1);
            }
            if (i == 2) {
                play(3);
            }
            if (i == 3) {
                play(4);
            }
            if (i == 4) {
                play(4);
            }
            SOUND = 0;
        }
    }

    /**
     * Applies the per-frame rules: sets the clear flag once the quota is met, takes life for balls
     * that reach the cannon, scores hits while firing, requests the explosion when life is gone
     * and signals energy out.
     */
    public void HANTEI() {

        BF = 0; // 爆発関数Flag

        // NORUMAは負の数になっても大丈夫だが0以下表示が0になっている
        if (NORUMA <= 0) {
            // MAIN acts on CL at the top of its next pass, so the frame that meets the quota still
            // runs in full.
            CL = 1; // ステージクリア
        }
        int tek;

        for (tek = 1; tek <= M; tek++) {

            TJ[tek] = 0;

            // Only balls at depth 6 or 6.5 can do damage, since depth moves in 0.5 steps and TIDO2
            // respawns balls past 6.6; a damaging ball must also be within 60 pixels of the cannon
            // at (320,260) on both axes.
            if (ZT[tek] < 5.9) {
                // 何もしません
            } else if (Math.abs(HX[tek] - 320) < 60) {
                if (Math.abs(HY[tek] - 260) < 60) {
                    //一体の射撃につきダメージは１つである
                    DAME--;

                    DamageSound();

                }
            }

            //////////////////////
            ///////弾に当たった///////
            //////////////////////

            if (MA == 1 && Math.abs(HX[tek] - 320 + X) < (int) (ZT[tek] * ZT[tek])) {
                // The hit window is depth squared pixels on each axis around the aim point (320-X,
                // 200-Y), so far balls are hard to hit: depth 2 allows under 4, depth 5 under 25.
                // Score is 200 minus 20 per unit of depth, so depth 5 scores 100 and depth 1
                // scores 180.
                if (Math.abs(HY[tek] - 200 + Y) < (int) (ZT[tek] * ZT[tek])) {
                    TJ[tek] = 1; // 弾が当たった場合TJは爆発に設定
                    NORUMA--;
                    TOKI += (int) (200.0 - (ZT[tek] * 20)); // 得点
                }
            }
            // Life is held at 1, and BF makes MAIN run BAK right after this call.
            if (DAME <= 0) {
                DAME = 1; // エンドＦＬＧ
                BF = 1;
            }

            // The clamped 0 still meets the check at the top of the next call.
            if (NORUMA <= 0) {
                NORUMA = 0;
            }

        }
        // Runs every frame once energy is at or below 0: draws the message, sets EN to 1 and plays
        // sound 8.
        if (TIM <= 0) {
            Graphics g = image.getGraphics();
            Graphics2D g2;
            g2 = (Graphics2D) g;

            g2.setColor(colors[1]);
            g2.drawString("ＥＮＥＲＧＹ　切れ", 256, 160);
            EN = 1;
            play(8);
            // energy
        }

    }

    /**
     * Moves each ball one step: its velocity gains 4 times its depth toward 0 on each axis, the
     * position adds the velocity, and the depth grows by 0.5. A ball at depth 0 gains nothing on
     * its first step, and a ball lasts 14 steps, depth 0.5 to 7, before TIDO2 respawns it.
     */
    public void TIDO() { // たまのＺＴ処理を含む
        for (int tek = 1; tek <= M; tek++) {
            if (TX[tek] < 0) {
                // At depth 2 and TX -100, TIKX gains 8; the pull changes sign when the ball
                // crosses 0, so balls swing around the center.
                TIKX[tek] = TIKX[tek] + (int) (4. * ZT[tek]);
            }
            if (TX[tek] > 0) {
                TIKX[tek] = TIKX[tek] - (int) (4. * ZT[tek]);
            }
            if (TY[tek] < 0) {
                TIKY[tek] = TIKY[tek] + (int) (4. * ZT[tek]);
            }
            if (TY[tek] > 0) {
                TIKY[tek] = TIKY[tek] - (int) (4. * ZT[tek]);
            }

            TX[tek] = TX[tek] + TIKX[tek];
            TY[tek] = TY[tek] + TIKY[tek];

            ZT[tek] = ZT[tek] + 0.5;
        }
    }

    /**
     * Respawns each ball whose depth passed 6.6, that is reached 7, keeping its last position in
     * TXO/TYO.
     */
    public void TIDO2() { // 弾追加
        for (int tek = 1; tek <= M; tek++) {
            if (ZT[tek] > 6.6) {
                TXO[tek] = TX[tek]; // 現在の値保持
                TYO[tek] = TY[tek];
                SETTEI(tek);
            }
        }
    }

    /**
     * Restores the 16-slot palette: 0 blue, 1 black outline, 2 to 5 the purple-to-pink ball ramp,
     * 6 to 9 the teal-to-green cannon ramp, 10 to 15 greys up to white; screens that overwrite
     * slots such as 0 and 5 call this to undo the change.
     */
    public void IROSETTEI() {

        colors[0] = new Color(0, 0, 255);

        colors[1] = new Color(0, 0, 0);

        colors[2] = new Color(143, 0, 143);

        colors[3] = new Color(223, 0, 0);

        colors[4] = new Color(255, 0, 0);

        colors[5] = new Color(255, 159, 159);

        colors[6] = new Color(0, 143, 143);

        colors[7] = new Color(0, 223, 0);

        colors[8] = new Color(0, 255, 0);

        colors[9] = new Color(111, 255, 111);

        colors[10] = new Color(175, 175, 175);

        colors[11] = new Color(191, 191, 191);

        colors[12] = new Color(207, 207, 207);

        colors[13] = new Color(223, 223, 223);

        colors[14] = new Color(239, 239, 239);

        colors[15] = new Color(255, 255, 255);
    }

    /**
     * Builds the window and runs the game on the main thread; syokiSettei never returns.
     */
    public static void main(String[] args) {

        TamaMain g = new TamaMain();
        g.repaint();
        g.syokiSettei();
        while (true) {
            g.repaint(); // 永久ループ
        }
    }

    /**
     * Sets up a borderless 640x400 frame that gets its own key events and loads its icon from the
     * classpath, and only then creates the off-screen image, because createImage needs the frame
     * to be displayable after setVisible.
     */
    TamaMain() {

        super("たまたまうぉーず for Windows");

        addKeyListener(this);

        setBackground(Color.GRAY);

        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        setSize(640, 400);

        URL urli = ClassLoader.getSystemResource("pic/tama.ico");
        ImageIcon icon = new ImageIcon(urli);
        setIconImage(icon.getImage());

        setUndecorated(true);
        setVisible(true);
        setLocationRelativeTo(null);
        image = createImage(640, 400);
    }

    /**
     * Stretches the 640x400 image over the frame's content area, so the size modes from gamen
     * scale the whole game; nothing is drawn until the constructor has made the image.
     */
    @Override
    public void paint(Graphics g) {
        int w = getSize().width;
        int h = getSize().height;

        w = w - getInsets().left - getInsets().right;
        h = h - getInsets().top - getInsets().bottom;

        if (image != null) {
            g.drawImage(image, getInsets().left, getInsets().top, w, h, this);
        }

        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Opens a Clip for the audio at path and returns it ready to start; on any of the caught
     * failures it prints the error and returns null.
     */
    public static Clip createClip(URL path) {
        try(AudioInputStream ais = AudioSystem.getAudioInputStream(path)){
            AudioFormat af = ais.getFormat();
            DataLine.Info dataLine = new DataLine.Info(Clip.class,af);
            Clip c = (Clip)AudioSystem.getLine(dataLine);
            c.open(ais);
            return c;
        }catch(MalformedURLException e) {
            e.printStackTrace();
        }catch(UnsupportedAudioFileException e) {
            e.printStackTrace();
        }catch(IOException e) {
            e.printStackTrace();
        }catch(LineUnavailableException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * I, J, M, L or numpad 8, 4, 2, 6 hold the direction flags, and space holds the fire flag,
     * until release; D, E, S and W act at once, cycling the window size, exiting, cycling the
     * sound mode and toggling the speed.
     */
    @Override
    public void keyPressed(KeyEvent e) {
        switch (e.getKeyCode()) {
            case KeyEvent.VK_I:
            case KeyEvent.VK_NUMPAD8:
                flag_W = true; // 前進
                break;
            case KeyEvent.VK_J:
            case KeyEvent.VK_NUMPAD4:
                flag_A = true; // 左折
                break;
            case KeyEvent.VK_M:
            case KeyEvent.VK_NUMPAD2:
                flag_S = true; // 後退
                break;
            case KeyEvent.VK_L:
            case KeyEvent.VK_NUMPAD6:
                flag_D = true; // 右折
                break;
            case KeyEvent.VK_SPACE:
                flag_SP = true; // 入力
                break;
            case KeyEvent.VK_D:
                gamen(); // 画面サイズ切替
                break;
            case KeyEvent.VK_E:
                System.exit(0); // 脱出
                break;
            case KeyEvent.VK_S:
                // 無音設定
                kijyu();
                break;
            case KeyEvent.VK_W:
                // 加速設定
                baisoku();
                break;
        }
    }

    /**
     * Clears the flag held for each key, so move stops seeing it on the next poll.
     */
    @Override
    public void keyReleased(KeyEvent e) {
        switch (e.getKeyCode()) {
            case KeyEvent.VK_I:
            case KeyEvent.VK_NUMPAD8:
                flag_W = false;
                break;
            case KeyEvent.VK_J:
            case KeyEvent.VK_NUMPAD4:
                flag_A = false;
                break;
            case KeyEvent.VK_M:
            case KeyEvent.VK_NUMPAD2:
                flag_S = false;
                break;
            case KeyEvent.VK_L:
            case KeyEvent.VK_NUMPAD6:
                flag_D = false;
                break;
            case KeyEvent.VK_SPACE:
                flag_SP = false;
                break;
            case KeyEvent.VK_D:
                flag_G = false;
                break;
            case KeyEvent.VK_E:
                flag_E = false;
                break;
        }
    }

    @Override
    public void keyTyped(KeyEvent e) {

    }

    /**
     * Toggles between normal speed and frame delays 100 ms shorter.
     */
    public void baisoku() {
        if (baisoku == 0) {
            baisoku = 100;
        } else {
            baisoku = 0;
        }
    }

    /**
     * Cycles the sound mode 1, 2, 0, 1.
     */
    public void kijyu() {
        kijyuflag++;
        if (kijyuflag == 3) {
            kijyuflag = 0;
        }
    }

    /**
     * Turns the held flags into this frame's steering and fire: flag_W/flag_S set Y to -15/15 and
     * flag_D/flag_A set X to -15/15. When both flags on one axis are held, the one checked later
     * wins, so flag_S beats flag_W and flag_A beats flag_D. MA is only ever set here, never
     * cleared, so callers reset MA, X and Y first.
     */
    public void move() {
        if (flag_G) {
            flag_G = false;
            if (GAMEN == 0) {
                setSize(1280, 800);
                setLocationRelativeTo(null);
            }
            if (GAMEN == 1) {
                setExtendedState(JFrame.MAXIMIZED_BOTH);
            }
            if (GAMEN == 2) {
                setSize(640, 400);
                setLocationRelativeTo(null);
            }
            GAMEN++;
            if (GAMEN == 3) {
                GAMEN = 0;
            }
        }
        if (flag_W) {
            Y = -15;
        }
        if (flag_D) {
            X = -15;
        }
        if (flag_A) {
            X = 15;
        }
        if (flag_S) {
            Y = 15;
        }

        if (flag_SP) {
            MA = 1;
        }

    }

    /**
     * Steps the window through 1280x800, 2560x1600, maximized and back to 640x400 on successive
     * presses, recentering after each resize.
     */
    public void gamen() {
        if (GAMEN == 0) {
            setSize(1280, 800);
            setLocationRelativeTo(null);
        }
        if (GAMEN == 1) {
            setSize(2560, 1600);
            setLocationRelativeTo(null);
        }
        if (GAMEN == 2) {
            setExtendedState(JFrame.MAXIMIZED_BOTH);
        }
        if (GAMEN == 3) {
            setSize(640, 400);
            setLocationRelativeTo(null);
        }
        GAMEN++;
        if (GAMEN == 4) {
            GAMEN = 0;
        }
    }

    /**
     * Maps sound numbers 1 to 9 to WAV resources (1 to 4 blasts, 5 damage, 6 clear, 7 start, 8
     * energy out, 9 gun); any other number plays nothing. The whole file is read into memory and
     * written to a new SourceDataLine on its own thread, so the game loop does not wait and each
     * call gets its own line.
     */
    public void soundOnM(int th) {

        try {
            AudioInputStream stream;
            AudioFormat format;
            DataLine.Info info;
            URL urlw = null;

            if (th == 1) {
                urlw = ClassLoader.getSystemResource("wav/bak1.wav");
            }
            if (th == 2) {
                urlw = ClassLoader.getSystemResource("wav/bak2.wav");
            }
            if (th == 3) {
                urlw = ClassLoader.getSystemResource("wav/bak3.wav");
            }
            if (th == 4) {
                urlw = ClassLoader.getSystemResource("wav/bak4.wav");
            }
            if (th == 5) {
                urlw = ClassLoader.getSystemResource("wav/dame1.wav");
            }
            if (th == 6) {
                urlw = ClassLoader.getSystemResource("wav/clr.wav");
            }
            if (th == 7) {
                urlw = ClassLoader.getSystemResource("wav/start.wav");
            }
            if (th == 8) {
                urlw = ClassLoader.getSystemResource("wav/energy.wav");
            }
            if (th == 9) {
                urlw = ClassLoader.getSystemResource("wav/gun.wav");
            }

            if (urlw != null) {
                stream = AudioSystem.getAudioInputStream(urlw);

                byte[] buf = stream.readAllBytes();
                stream.close();

                format = stream.getFormat();
                // Byte count for the write is frame size times frame length, e.g. 4-byte frames
                // times 44100 frames gives 176400 bytes; readAllBytes above filled buf that far.
                long nBytesRead = format.getFrameSize() * stream.getFrameLength();

                info = new DataLine.Info(SourceDataLine.class, format);

                SourceDataLine line = (SourceDataLine) AudioSystem.getLine(info);

                Thread t = new Thread() {
                    @Override
                    public void run() {
                        // Mode 0 skips playback; the check happens on the new thread.
                        if (kijyuflag > 0) {
                            try {
                                line.open(format);
                                line.start();

                                line.write(buf, 0, (int) nBytesRead);
                                // drain blocks this thread until the data has played, and finally
                                // closes the line either way.
                                line.drain();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                line.close();
                            }
                        }
                    }
                };
                t.start();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
