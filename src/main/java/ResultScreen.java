/*
 * Runs the game's front-end screens on one canvas. The integer screenState selects what paint
 * draws and how keyPressed reacts. The constructor loads splash images and sounds, reads the saved
 * record into the high score table and player details, and starts at state 10000. After that,
 * paint moves some states on by itself: the loading bar becomes the sound prompt, and the asset
 * loader hands the display to GMIDlet.gameLoop at 100. keyPressed handles every other transition.
 * Images are static SharedData fields, loaded only while null and released by setting them to
 * null, so a state's images have to be loaded before that state is painted.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.control.VolumeControl;

/**
 * One Canvas subclass serves as intro, menu, loader, game-over, score and info screens. The value
 * of screenState picks the branch in both paint and keyPressed, so a new screen needs a case in
 * both.
 */
public final class ResultScreen extends BaseCanvas {
   /**
    * Counts paint calls in state 10000. Values 1 to 21 draw the loading bar; the 22nd call resets
    * it to 0 and moves on to the sound prompt.
    */
   private int introFrames;
   /**
    * Goes up by one on each paint and wraps from 2000 back to 0.
    */
   private int animTick;
   /**
    * Counts game-over frames to pick the animation image. The score card resets it to 0, so the
    * next game over starts its animation and sound again.
    */
   private int gameOverTick;
   /**
    * Copied from GMIDlet.gameLoop.score on each score-card paint. The right soft key later passes
    * it to ScoreSubmitForm.score.
    */
   private int finalScore;
   /**
    * Runs from 0 to 100, one step per paint in state 10004. Its value selects the loading stage,
    * and the key paths into loading reset it to 0.
    */
   private int loadProgress;
   /**
    * Highlighted main-menu row. It wraps within SharedData.menuItems, and row 2 is the sound item
    * whose volume the left and right keys change.
    */
   private int mainMenuIndex;
   /**
    * Highlighted pause-menu row. It wraps within SharedData.pauseItems the same way as the main
    * menu.
    */
   private int pauseMenuIndex;
   /**
    * Holds the control most recently fetched while applying a volume change to each player.
    */
   private VolumeControl volumeControl;
   /**
    * Character choice: true when the right-hand figure is marked, false for the left one.
    */
   public boolean charSelectRight;
   /**
    * Kept equal to GMIDlet.gameLoop.soundOn by every path that changes it. It decides whether
    * sound 0 restarts and whether the game-over sound plays.
    */
   public boolean soundOn;
   /**
    * Volume step from 0 to 5. It is multiplied by 20 for VolumeControl.setLevel, whose scale runs
    * from 0 to 100.
    */
   private int volumeLevel = 5;
   /**
    * Goes up once per paint in the two scrolling-text states. Its value modulo 20 is the pixel
    * offset of the text and the timing of each line shift.
    */
   private int scrollTick = 0;
   /**
    * Next source line to feed into the scrolling window. It is never reset when the screen is
    * left, so scrolling resumes where it stopped.
    */
   private int scrollIndex = 0;
   /**
    * Placeholder names, replaced by the saved record when it parses.
    */
   public String[] highScoreNames = new String[]{"A", "B", "C", "D", "E"};
   /**
    * Saved top five scores. A 0 entry is drawn as "---" on the high score screen.
    */
   public int[] highScores = new int[5];
   /**
    * Eight-line window of visible scrolling text. It starts blank, so the text rises in from the
    * bottom.
    */
   private String[] scrollLines = new String[]{"", "", "", "", "", "", "", ""};
   /**
    * Current screen. paint and keyPressed switch on it, and paint changes it in states 10000 and
    * 10004.
    */
   public int screenState;

   /**
    * Loads the splash images and five sounds first, so the loading bar, sound prompt and intro can
    * be drawn at once. It then parses the saved record and preloads the menu images.
    */
   public ResultScreen() {
      SharedData.loadingImage = BaseCanvas.loadImage("/loading.png");
      SharedData.soundImage = BaseCanvas.loadImage("/sound.png");
      SharedData.introImage = BaseCanvas.loadImage("/intro.png");
      GMIDlet.instance.loadIntroSound();
      GMIDlet.instance.loadGameOverSound();
      GMIDlet.instance.loadThrowSound();
      GMIDlet.instance.loadHitSound();
      GMIDlet.instance.loadLaughSound();
      // Fills ScoreSubmitForm.gameData. Both null and an empty string mean there is no record, and
      // the defaults stay.
      ScoreSubmitForm.loadGameData();
      // Saved record layout: name@score/name*score~name^score(name)score!name#score%token&token$token+
      if (ScoreSubmitForm.gameData != null && !ScoreSubmitForm.gameData.equals("")) {
         // Each field is the text between the first occurrence of one delimiter and the first of
         // the next. For "Ann@120/..." the name is "Ann" and the score is substring(4,
         // indexOf('/')), which is "120". A delimiter character inside a name therefore shifts
         // every later field.
         try {
            this.highScoreNames[0] = ScoreSubmitForm.gameData.substring(0, ScoreSubmitForm.gameData.indexOf('@'));
            this.highScores[0] = Integer.parseInt(ScoreSubmitForm.gameData.substring(ScoreSubmitForm.gameData.indexOf('@') + 1, ScoreSubmitForm.gameData.indexOf('/')));
            this.highScoreNames[1] = ScoreSubmitForm.gameData.substring(ScoreSubmitForm.gameData.indexOf('/') + 1, ScoreSubmitForm.gameData.indexOf('*'));
            this.highScores[1] = Integer.parseInt(ScoreSubmitForm.gameData.substring(ScoreSubmitForm.gameData.indexOf('*') + 1, ScoreSubmitForm.gameData.indexOf('~')));
            this.highScoreNames[2] = ScoreSubmitForm.gameData.substring(ScoreSubmitForm.gameData.indexOf('~') + 1, ScoreSubmitForm.gameData.indexOf('^'));
            this.highScores[2] = Integer.parseInt(ScoreSubmitForm.gameData.substring(ScoreSubmitForm.gameData.indexOf('^') + 1, ScoreSubmitForm.gameData.indexOf('(')));
            this.highScoreNames[3] = ScoreSubmitForm.gameData.substring(ScoreSubmitForm.gameData.indexOf('(') + 1, ScoreSubmitForm.gameData.indexOf(')'));
            this.highScores[3] = Integer.parseInt(ScoreSubmitForm.gameData.substring(ScoreSubmitForm.gameData.indexOf(')') + 1, ScoreSubmitForm.gameData.indexOf('!')));
            this.highScoreNames[4] = ScoreSubmitForm.gameData.substring(ScoreSubmitForm.gameData.indexOf('!') + 1, ScoreSubmitForm.gameData.indexOf('#'));
            this.highScores[4] = Integer.parseInt(ScoreSubmitForm.gameData.substring(ScoreSubmitForm.gameData.indexOf('#') + 1, ScoreSubmitForm.gameData.indexOf('%')));
            GMIDlet.playerName = ScoreSubmitForm.gameData.substring(ScoreSubmitForm.gameData.indexOf('%') + 1, ScoreSubmitForm.gameData.indexOf('&'));
            GMIDlet.playerEmail = ScoreSubmitForm.gameData.substring(ScoreSubmitForm.gameData.indexOf('&') + 1, ScoreSubmitForm.gameData.indexOf('$'));
            GMIDlet.playerCountry = ScoreSubmitForm.gameData.substring(ScoreSubmitForm.gameData.indexOf('$') + 1, ScoreSubmitForm.gameData.indexOf('+'));
         } catch (Exception ex) {
            ex.printStackTrace();
         }
      }

      // Loads the main menu and character images now, so they are ready when the intro leads to
      // the menu.
      loadMenuImages();
      // Starts on the loading bar that paint animates.
      this.screenState = 10000;
   }

   /**
    * Loads the images that the game-over animation and the score card draw. A field is loaded only
    * while it is null, so repeated calls are cheap, and state 10004 nulls all of them again.
    */
   public static void loadGameOverImages() {
      if (SharedData.gameOverText == null) {
         SharedData.gameOverText = BaseCanvas.loadImage("/gameover/go_text.png");
      }

      for(int i = 0; i < SharedData.gameOverFrames.length; ++i) {
         if (SharedData.gameOverFrames[i] == null) {
            // Frame files are numbered from 1 while the array is 0-based, so index 0 loads
            // go1.png.
            SharedData.gameOverFrames[i] = BaseCanvas.loadImage("/gameover/go" + (i + 1) + ".png");
         }
      }

      for(int i = 0; i < SharedData.scoreDigits.length; ++i) {
         if (SharedData.scoreDigits[i] == null) {
            // The image at index d is the one the score card draws for digit d.
            SharedData.scoreDigits[i] = BaseCanvas.loadImage("/scorecard/" + i + ".png");
         }
      }

      if (SharedData.scoreTitle == null) {
         SharedData.scoreTitle = BaseCanvas.loadImage("/scorecard/txt_scorecard.png");
      }

      if (SharedData.totalScoreTitle == null) {
         SharedData.totalScoreTitle = BaseCanvas.loadImage("/scorecard/txt_total-score.png");
      }

   }

   /**
    * Draws the eight-line window offset upward by scrollTick modulo 20 pixels, so the text rises
    * one pixel per frame. Each time the offset wraps to 0, the array moves up one line, which
    * replaces the 20 pixels the text had risen. The caller must increment scrollTick before each
    * call.
    */
   private void drawScrollingText(Graphics graphics, String[] lines, int startY, int lineSpacing) {
      // Every 20 ticks shift the visible lines up by one and feed the next text line
      if (this.scrollTick % 20 == 0) {
         for(int i = 0; i < this.scrollLines.length - 1; ++i) {
            this.scrollLines[i] = this.scrollLines[i + 1];
         }

         // Once the source lines are used up, blank lines are fed in, so the last text scrolls off
         // an empty screen.
         if (this.scrollIndex < lines.length) {
            this.scrollLines[this.scrollLines.length - 1] = lines[this.scrollIndex];
         } else {
            this.scrollLines[this.scrollLines.length - 1] = "";
         }

         ++this.scrollIndex;
         if (this.scrollIndex == lines.length + 3) {
            this.scrollIndex = 0;
         }
      }

      for(int i = 0; i < this.scrollLines.length; ++i) {
         System.out.println("i==" + i);
         GMIDlet.imageFont.setImageIndex(1);
         GMIDlet.imageFont.drawString(graphics, this.scrollLines[i], SharedData.screenWidth / 2, 100 - this.scrollTick % 20 + i * 20 + 20, SharedData.anchorCenter);
      }

   }

   public static void loadMenuImages() {
      if (SharedData.menuBackground == null) {
         SharedData.menuBackground = BaseCanvas.loadImage("/mbg.png");
      }

      if (SharedData.volume0Image == null) {
         SharedData.volume0Image = BaseCanvas.loadImage("/vol0.png");
      }

      if (SharedData.volume1Image == null) {
         SharedData.volume1Image = BaseCanvas.loadImage("/vol1.png");
      }

      if (SharedData.selectCharacter == null) {
         SharedData.selectCharacter = BaseCanvas.loadImage("/select_character.png");
      }

      if (SharedData.maleImage == null) {
         SharedData.maleImage = BaseCanvas.loadImage("/male.png");
      }

      if (SharedData.maleText == null) {
         SharedData.maleText = BaseCanvas.loadImage("/txt_male.png");
      }

      if (SharedData.femaleImage == null) {
         SharedData.femaleImage = BaseCanvas.loadImage("/female.png");
      }

      if (SharedData.femaleText == null) {
         SharedData.femaleText = BaseCanvas.loadImage("/txt_female.png");
      }

      if (SharedData.selectMenuHighlight == null) {
         SharedData.selectMenuHighlight = BaseCanvas.loadImage("/select_menu.png");
      }

   }

   @Override
   public final void keyPressed(int keyCode) {
      // Keys are read both as digit keys and as MIDP game actions. The groups below are not
      // else-chained, so each one sees any state change made by an earlier group.
      int gameAction = this.getGameAction(keyCode);
      // Up moves the highlight only on the main menu and the pause menu, wrapping from the first
      // row to the last. In every other state this group has no effect.
      if (keyCode == KEY_NUM2 || gameAction == UP) {
         if (this.screenState == 10002) {
            if (this.mainMenuIndex > 0) {
               --this.mainMenuIndex;
            } else if (this.mainMenuIndex == 0) {
               this.mainMenuIndex = SharedData.menuItems.length - 1;
            }
         } else if (this.screenState == 10012) {
            if (this.pauseMenuIndex > 0) {
               --this.pauseMenuIndex;
            } else if (this.pauseMenuIndex == 0) {
               this.pauseMenuIndex = SharedData.pauseItems.length - 1;
            }
         }
      }

      // Down wraps from the last row back to row 0 on the same two menus.
      if (keyCode == KEY_NUM8 || gameAction == DOWN) {
         if (this.screenState == 10002) {
            if (this.mainMenuIndex < SharedData.menuItems.length - 1) {
               ++this.mainMenuIndex;
            } else if (this.mainMenuIndex == SharedData.menuItems.length - 1) {
               this.mainMenuIndex = 0;
            }
         } else if (this.screenState == 10012) {
            if (this.pauseMenuIndex < SharedData.pauseItems.length - 1) {
               ++this.pauseMenuIndex;
            } else if (this.pauseMenuIndex == SharedData.pauseItems.length - 1) {
               this.pauseMenuIndex = 0;
            }
         }
      }

      // On character choice, left marks the left figure. On the main menu with the sound row
      // highlighted, it lowers the volume one step, stopping at 0.
      if (keyCode == KEY_NUM4 || gameAction == LEFT) {
         if (this.screenState == 10003) {
            this.charSelectRight = false;
         } else if (this.screenState == 10002 && this.mainMenuIndex == 2 && this.volumeLevel > 0) {
            --this.volumeLevel;

            // The new level goes to every player, not only the one playing. Level 3 becomes
            // setLevel(60).
            for(int i = 0; i < GMIDlet.instance.players.length; ++i) {
               this.volumeControl = (VolumeControl)GMIDlet.instance.players[i].getControl("VolumeControl");
               this.volumeControl.setLevel(this.volumeLevel * 20);
            }

            System.out.println("volsound==" + this.volumeLevel);
         }
      }

      // Mirrors the left key: on character choice it marks the right figure, and on the sound row
      // it raises the volume, stopping at 5.
      if (keyCode == KEY_NUM6 || gameAction == RIGHT) {
         if (this.screenState == 10003) {
            this.charSelectRight = true;
         } else if (this.screenState == 10002 && this.mainMenuIndex == 2 && this.volumeLevel < 5) {
            ++this.volumeLevel;

            for(int i = 0; i < GMIDlet.instance.players.length; ++i) {
               this.volumeControl = (VolumeControl)GMIDlet.instance.players[i].getControl("VolumeControl");
               this.volumeControl.setLevel(this.volumeLevel * 20);
            }

            System.out.println("volsound11==" + this.volumeLevel);
         }
      }

      if (keyCode == KEY_NUM5 || gameAction == FIRE) {
         // On the intro screen, fire always goes to the main menu. In the other states listed
         // below it acts on the current screen.
         if (this.screenState != 10001) {
            if (this.screenState == 10002) {
               // Row 0 leads to the scrolling text screen 10014, whose fire key leads to character
               // choice and then to loading. Row 2 toggles sound and starts or stops sound 0 to
               // match. Row 6 ends the MIDlet.
               switch(this.mainMenuIndex) {
               case 0:
                  this.screenState = 10014;
                  break;
               case 1:
                  this.screenState = 10008;
                  break;
               case 2:
                  if (this.soundOn) {
                     this.soundOn = false;
                     GMIDlet.gameLoop.soundOn = false;
                     GMIDlet.instance.stopSound(0);
                  } else {
                     this.soundOn = true;
                     GMIDlet.gameLoop.soundOn = true;
                     GMIDlet.instance.startSound(0);
                  }
                  break;
               case 3:
                  this.screenState = 10011;
                  break;
               case 4:
                  this.screenState = 10009;
                  break;
               case 5:
                  this.screenState = 10010;
                  break;
               case 6:
                  GMIDlet.instance.destroyApp(true);
                  GMIDlet.instance.notifyDestroyed();
               }
            } else if (this.screenState == 10012) {
               // Every pause choice clears GMIDlet.gameLoop.drawSuspended. Row 0 shows the game
               // canvas again. Row 1 restarts loading from 0. Row 2 returns to the main menu, and
               // row 3 exits.
               switch(this.pauseMenuIndex) {
               case 0:
                  GMIDlet.gameLoop.drawSuspended = false;
                  GMIDlet.gameLoop.menuToggled = false;
                  GMIDlet.display.setCurrent(GMIDlet.gameLoop);
                  break;
               case 1:
                  GMIDlet.gameLoop.drawSuspended = false;
                  this.screenState = 10004;
                  this.loadProgress = 0;
                  GMIDlet.gameLoop.menuToggled = false;
                  break;
               case 2:
                  GMIDlet.gameLoop.drawSuspended = false;
                  this.screenState = 10002;
                  GMIDlet.gameLoop.menuToggled = false;
                  break;
               case 3:
                  GMIDlet.gameLoop.drawSuspended = false;
                  GMIDlet.instance.destroyApp(true);
                  GMIDlet.instance.notifyDestroyed();
               }
            } else if (this.screenState == 10014) {
               this.screenState = 10003;
            } else if (this.screenState == 10003) {
               // loadProgress has to be reset here because the loader stops at 100 and would
               // otherwise hand over at once.
               this.screenState = 10004;
               this.loadProgress = 0;
            } else if (this.screenState == 10005) {
               // Fire on the game-over animation moves on to the score card.
               this.screenState = 10006;
            } else if (this.screenState == 10008 || this.screenState == 10010 || this.screenState == 10011) {
               // Fire returns to the menu only from these three screens. Help leaves through the
               // soft keys instead.
               this.screenState = 10002;
            }
         } else {
            this.screenState = 10002;
         }
      }

      if (keyCode == -6 || keyCode == KEY_STAR) {
         // From the score card, score list or help, this key returns to the main menu and restarts
         // sound 0 if sound is on. On the sound prompt it starts the intro with sound off, and
         // elsewhere it does nothing.
         if (this.screenState != 10006 && this.screenState != 10007 && this.screenState != 10009) {
            if (this.screenState == 10013) {
               this.screenState = 10001;
               GMIDlet.instance.stopSound(0);
               this.soundOn = false;
               GMIDlet.gameLoop.soundOn = false;
            }
         } else {
            this.screenState = 10002;
            if (this.soundOn) {
               GMIDlet.instance.startSound(0);
            }
         }
      }

      // Right soft key or '#': it steps from score card to score list to the score submit form.
      // From help, it hands control to GMIDlet.scoreListCanvas. On the sound prompt, it starts the
      // intro with sound.
      if (keyCode == -7 || keyCode == KEY_POUND) {
         if (this.screenState == 10006) {
            this.screenState = 10007;
         } else if (this.screenState == 10007) {
            // finalScore holds the score copied during the last score-card paint, and it is stored
            // before prepare() and before the form is shown.
            ScoreSubmitForm.score = this.finalScore;
            GMIDlet.scoreSubmitForm.prepare();
            GMIDlet.display.setCurrent(GMIDlet.scoreSubmitForm);
         } else if (this.screenState == 10009) {
            // The flag is set before the score list canvas is made current.
            GMIDlet.scoreListCanvas.fetchState = 1;
            GMIDlet.display.setCurrent(GMIDlet.scoreListCanvas);
         } else if (this.screenState == 10013) {
            // Choosing sound on the prompt starts sound 0 and sets both sound flags before the
            // intro is shown.
            this.screenState = 10001;
            GMIDlet.instance.startSound(0);
            System.out.println("-------------------playintro-------------");
            this.soundOn = true;
            GMIDlet.gameLoop.soundOn = true;
         }
      }

   }

   @Override
   public final void paint(Graphics graphics) {
      // Each frame starts from a black screen, so a state that draws nothing shows black.
      graphics.setColor(0, 0, 0);
      graphics.fillRect(0, 0, SharedData.screenWidth, SharedData.screenHeight);
      if (this.animTick < 2000) {
         ++this.animTick;
      } else {
         this.animTick = 0;
      }

      switch(this.screenState) {
      // Loading bar. The fill width is introFrames*5, so it grows from 5 to 105 pixels inside the
      // 106-pixel outline at x 66 before the screen changes.
      case 10000:
         graphics.setColor(0xffffff);
         graphics.fillRect(0, 0, SharedData.screenWidth, SharedData.screenHeight);
         graphics.drawImage(SharedData.loadingImage, SharedData.screenWidth / 2, SharedData.screenHeight / 2, SharedData.anchorCenter);
         ++this.introFrames;
         if (this.introFrames <= 21) {
            graphics.setColor(0);
            graphics.drawRect(66, 240, 106, 8);
            graphics.setColor(0xff0000);
            graphics.fillRect(67, 241, this.introFrames * 5, 7);
            return;
         }

         // The counter is reset here, and the next paint shows the sound prompt.
         this.introFrames = 0;
         this.screenState = 10013;
         return;
      case 10001:
         // The intro image stays until fire moves on to the main menu.
         graphics.drawImage(SharedData.introImage, SharedData.screenWidth / 2, SharedData.screenHeight / 2, SharedData.anchorCenter);
         return;
      case 10002:
         // The splash images are not drawn by the menu. Nulling them lets System.gc reclaim their
         // memory.
         SharedData.soundImage = null;
         SharedData.loadingImage = null;
         SharedData.introImage = null;
         System.gc();
         graphics.drawImage(SharedData.menuBackground, SharedData.screenWidth / 2, SharedData.screenHeight / 2, SharedData.anchorCenter);
         GMIDlet.imageFont.setImageIndex(1);

         // Rows are 25 pixels apart, starting 50 above the centre, so row 2 lands on the centre
         // line. The highlight image sits 2 pixels lower than the text. The selected row uses font
         // image 1 and the others use 2.
         for(int i = 0; i < SharedData.menuItems.length; ++i) {
            if (i == this.mainMenuIndex) {
               GMIDlet.imageFont.setImageIndex(1);
               graphics.drawImage(SharedData.selectMenuHighlight, SharedData.screenWidth / 2, SharedData.screenHeight / 2 + i * 25 - 48, SharedData.anchorCenter);
               GMIDlet.imageFont.drawString(graphics, SharedData.menuItems[i], SharedData.screenWidth / 2, SharedData.screenHeight / 2 + i * 25 - 50, SharedData.anchorCenter);
            } else {
               GMIDlet.imageFont.setImageIndex(2);
               GMIDlet.imageFont.drawString(graphics, SharedData.menuItems[i], SharedData.screenWidth / 2, SharedData.screenHeight / 2 + i * 25 - 50, SharedData.anchorCenter);
            }

            // The sound label is rewritten after row 2 has been drawn, so a toggle shows its new
            // label on the following frame.
            if (i == 2) {
               if (this.soundOn) {
                  SharedData.menuItems[2] = "Sound On";
               } else {
                  SharedData.menuItems[2] = "Sound Off";
               }
            }
         }

         // The volume bar appears only while the label reads "Sound On". The clip shows
         // volumeLevel*5 pixels of the full bar over the empty one, so level 3 shows 15 pixels.
         if (SharedData.menuItems[2] == "Sound On") {
            graphics.drawImage(SharedData.volume0Image, 160, 153, SharedData.anchorTopLeft);
            graphics.setClip(169, 153, this.volumeLevel * 5, 20);
            graphics.drawImage(SharedData.volume1Image, 169, 154, SharedData.anchorTopLeft);
         }

         return;
      case 10003:
         // Sound 0 is stopped on every frame of character choice.
         GMIDlet.instance.stopSound(0);
         graphics.drawImage(SharedData.menuBackground, SharedData.screenWidth / 2, SharedData.screenHeight / 2, SharedData.anchorCenter);
         graphics.drawImage(SharedData.maleImage, 30, 109, SharedData.anchorTopLeft);
         graphics.drawImage(SharedData.maleText, 61, 271, SharedData.anchorTopLeft);
         graphics.drawImage(SharedData.femaleImage, 134, 119, SharedData.anchorTopLeft);
         graphics.drawImage(SharedData.femaleText, 143, 270, SharedData.anchorTopLeft);
         // The marker is drawn under whichever figure charSelectRight selects.
         if (this.charSelectRight) {
            graphics.drawImage(SharedData.selectCharacter, 126, 256, SharedData.anchorTopLeft);
         } else {
            graphics.drawImage(SharedData.selectCharacter, 40, 257, SharedData.anchorTopLeft);
         }

         return;
      case 10004:
         // Each paint advances one step, and the value picks the stage. Steps 1 to 14 release the
         // front-end images, reset the game and load the map. Steps 15 to 49 load people, 50 to 84
         // the bosses, and 85 to 99 the common images. The bar and score resets are drawn on every
         // step.
         if (this.loadProgress < 100) {
            ++this.loadProgress;
            GMIDlet.imageFont.setImageIndex(0);
            // This whole block runs on each of steps 1 to 14. Because of the null checks, only the
            // first pass releases or loads anything; later passes find the fields already set.
            if (this.loadProgress < 15) {
               if (SharedData.menuBackground != null) {
                  SharedData.menuBackground = null;
               }

               if (SharedData.volume0Image != null) {
                  SharedData.volume0Image = null;
               }

               if (SharedData.volume1Image != null) {
                  SharedData.volume1Image = null;
               }

               if (SharedData.selectCharacter != null) {
                  SharedData.selectCharacter = null;
               }

               if (SharedData.maleImage != null) {
                  SharedData.maleImage = null;
               }

               if (SharedData.maleText != null) {
                  SharedData.maleText = null;
               }

               if (SharedData.femaleImage != null) {
                  SharedData.femaleImage = null;
               }

               if (SharedData.femaleText != null) {
                  SharedData.femaleText = null;
               }

               if (SharedData.selectMenuHighlight != null) {
                  SharedData.selectMenuHighlight = null;
               }

               if (SharedData.gameOverText != null) {
                  SharedData.gameOverText = null;
               }

               int i;
               for(i = 0; i < SharedData.gameOverFrames.length; ++i) {
                  if (SharedData.gameOverFrames[i] != null) {
                     SharedData.gameOverFrames[i] = null;
                  }
               }

               if (SharedData.scoreTitle != null) {
                  SharedData.scoreTitle = null;
               }

               if (SharedData.totalScoreTitle != null) {
                  SharedData.totalScoreTitle = null;
               }

               for(i = 0; i < SharedData.scoreDigits.length; ++i) {
                  if (SharedData.scoreDigits[i] != null) {
                     SharedData.scoreDigits[i] = null;
                  }
               }

               // The game fields are returned to their start values, with level 1, phase 0, intro
               // true and every slot inactive, so a replay does not carry over the last round.
               GameScreen game = GMIDlet.gameLoop;
               game.elapsedTime = 0;
               game.offsetX = 0;
               game.offsetY = 0;
               game.introTimer = 0;
               game.timeMark = 0;
               game.ready = false;
               game.timeUp = false;
               game.reversing = false;
               game.intro = true;
               game.checkPending = false;

               for(i = 0; i < game.slotActive.length; ++i) {
                  game.slotActive[i] = false;
               }

               game.hintVisible = false;
               game.slotSelected = false;
               game.started = false;
               game.level = 1;
               game.phase = 0;
               game.selectedSlot = 10;
               game.frameCounter = 0;
               game.animStep = 0;

               for(i = 0; i < game.slotHeights.length; ++i) {
                  game.slotHeights[i] = 10;
               }

               game.overAnimating = false;
               game.effectActive = false;
               // Memory is collected after the menu and score images are dropped and before the
               // map images load, so the freed space is available to them.
               System.gc();
               GMIDlet.imageFont.drawString(graphics, "Loading Game Map...", SharedData.screenWidth / 2, SharedData.screenHeight / 2 - 30, SharedData.anchorCenter);
               if (SharedData.panelBackground == null) {
                  SharedData.panelBackground = BaseCanvas.loadImage("/panel/bg.png");
               }

               if (SharedData.panelHitText == null) {
                  SharedData.panelHitText = BaseCanvas.loadImage("/panel/txt_hit.png");
               }

               if (SharedData.panelTimeText == null) {
                  SharedData.panelTimeText = BaseCanvas.loadImage("/panel/txt_time.png");
               }

               for(i = 0; i < SharedData.panelDigits.length; ++i) {
                  if (SharedData.panelDigits[i] == null) {
                     SharedData.panelDigits[i] = BaseCanvas.loadImage("/panel/" + i + ".png");
                  }
               }

               if (SharedData.level1Background == null) {
                  SharedData.level1Background = BaseCanvas.loadImage("/L1_bg.png");
               }

               if (SharedData.level234Background == null) {
                  SharedData.level234Background = BaseCanvas.loadImage("/L2_L3_L4_bg.png");
               }

               if (SharedData.level1Image == null) {
                  SharedData.level1Image = BaseCanvas.loadImage("/level_1.png");
               }

               if (SharedData.level2Image == null) {
                  SharedData.level2Image = BaseCanvas.loadImage("/level_2.png");
               }

               if (SharedData.level3Image == null) {
                  SharedData.level3Image = BaseCanvas.loadImage("/level_3.png");
               }

               if (SharedData.level4Image == null) {
                  SharedData.level4Image = BaseCanvas.loadImage("/level_4.png");
               }

               if (SharedData.copierImage == null) {
                  SharedData.copierImage = BaseCanvas.loadImage("/copier.png");
               }

               if (SharedData.deskImage == null) {
                  SharedData.deskImage = BaseCanvas.loadImage("/desk.png");
               }

               if (SharedData.garbageCanImage == null) {
                  SharedData.garbageCanImage = BaseCanvas.loadImage("/garbage-can.png");
               }
            } else if (this.loadProgress < 50) {
               GMIDlet.imageFont.drawString(graphics, "Loading Colleagues...", SharedData.screenWidth / 2, SharedData.screenHeight / 2 - 30, SharedData.anchorCenter);
               GameScreen.loadPeopleImages();
            } else if (this.loadProgress < 85) {
               GMIDlet.imageFont.drawString(graphics, "Loading Boss...", SharedData.screenWidth / 2, SharedData.screenHeight / 2 - 30, SharedData.anchorCenter);
               // Each boss frame is loaded only while its field is null. Across the 35 frames of
               // this stage, only the first one reads files.
               if (SharedData.boss1BackWalk1Frame0 == null) {
                  SharedData.boss1BackWalk1Frame0 = BaseCanvas.loadImage("/boss_1/back-walk1_0.png");
               }

               if (SharedData.boss1BackWalk1Frame1 == null) {
                  SharedData.boss1BackWalk1Frame1 = BaseCanvas.loadImage("/boss_1/back-walk1_1.png");
               }

               if (SharedData.boss1BackWalk2Frame0 == null) {
                  SharedData.boss1BackWalk2Frame0 = BaseCanvas.loadImage("/boss_1/back-walk2_0.png");
               }

               if (SharedData.boss1BackWalk2Frame1 == null) {
                  SharedData.boss1BackWalk2Frame1 = BaseCanvas.loadImage("/boss_1/back-walk2_1.png");
               }

               if (SharedData.boss1BackWalk3Frame0 == null) {
                  SharedData.boss1BackWalk3Frame0 = BaseCanvas.loadImage("/boss_1/back-walk3_0.png");
               }

               if (SharedData.boss1BackWalk3Frame1 == null) {
                  SharedData.boss1BackWalk3Frame1 = BaseCanvas.loadImage("/boss_1/back-walk3_1.png");
               }

               if (SharedData.boss1BackWalk4Frame0 == null) {
                  SharedData.boss1BackWalk4Frame0 = BaseCanvas.loadImage("/boss_1/back-walk4_0.png");
               }

               if (SharedData.boss1BackWalk4Frame1 == null) {
                  SharedData.boss1BackWalk4Frame1 = BaseCanvas.loadImage("/boss_1/back-walk4_1.png");
               }

               if (SharedData.boss1FrontWalk1Frame0 == null) {
                  SharedData.boss1FrontWalk1Frame0 = BaseCanvas.loadImage("/boss_1/front-walk1_0.png");
               }

               if (SharedData.boss1FrontWalk1Frame1 == null) {
                  SharedData.boss1FrontWalk1Frame1 = BaseCanvas.loadImage("/boss_1/front-walk1_1.png");
               }

               if (SharedData.boss1FrontWalk2Frame0 == null) {
                  SharedData.boss1FrontWalk2Frame0 = BaseCanvas.loadImage("/boss_1/front-walk2_0.png");
               }

               if (SharedData.boss1FrontWalk2Frame1 == null) {
                  SharedData.boss1FrontWalk2Frame1 = BaseCanvas.loadImage("/boss_1/front-walk2_1.png");
               }

               if (SharedData.boss1FrontWalk3Frame0 == null) {
                  SharedData.boss1FrontWalk3Frame0 = BaseCanvas.loadImage("/boss_1/front-walk3_0.png");
               }

               if (SharedData.boss1FrontWalk3Frame1 == null) {
                  SharedData.boss1FrontWalk3Frame1 = BaseCanvas.loadImage("/boss_1/front-walk3_1.png");
               }

               if (SharedData.boss1FrontWalk4Frame0 == null) {
                  SharedData.boss1FrontWalk4Frame0 = BaseCanvas.loadImage("/boss_1/front-walk4_0.png");
               }

               if (SharedData.boss1FrontWalk4Frame1 == null) {
                  SharedData.boss1FrontWalk4Frame1 = BaseCanvas.loadImage("/boss_1/front-walk4_1.png");
               }

               if (SharedData.boss2BackWalk1Frame0 == null) {
                  SharedData.boss2BackWalk1Frame0 = BaseCanvas.loadImage("/boss_2/back-walk1_0.png");
               }

               if (SharedData.boss2BackWalk1Frame1 == null) {
                  SharedData.boss2BackWalk1Frame1 = BaseCanvas.loadImage("/boss_2/back-walk1_1.png");
               }

               if (SharedData.boss2BackWalk2Frame0 == null) {
                  SharedData.boss2BackWalk2Frame0 = BaseCanvas.loadImage("/boss_2/back-walk2_0.png");
               }

               if (SharedData.boss2BackWalk2Frame1 == null) {
                  SharedData.boss2BackWalk2Frame1 = BaseCanvas.loadImage("/boss_2/back-walk2_1.png");
               }

               if (SharedData.boss2BackWalk3Frame0 == null) {
                  SharedData.boss2BackWalk3Frame0 = BaseCanvas.loadImage("/boss_2/back-walk3_0.png");
               }

               if (SharedData.boss2BackWalk3Frame1 == null) {
                  SharedData.boss2BackWalk3Frame1 = BaseCanvas.loadImage("/boss_2/back-walk3_1.png");
               }

               if (SharedData.boss2BackWalk4Frame0 == null) {
                  SharedData.boss2BackWalk4Frame0 = BaseCanvas.loadImage("/boss_2/back-walk4_0.png");
               }

               if (SharedData.boss2BackWalk4Frame1 == null) {
                  SharedData.boss2BackWalk4Frame1 = BaseCanvas.loadImage("/boss_2/back-walk4_1.png");
               }

               if (SharedData.boss2FrontWalk1Frame0 == null) {
                  SharedData.boss2FrontWalk1Frame0 = BaseCanvas.loadImage("/boss_2/front-walk1_0.png");
               }

               if (SharedData.boss2FrontWalk1Frame1 == null) {
                  SharedData.boss2FrontWalk1Frame1 = BaseCanvas.loadImage("/boss_2/front-walk1_1.png");
               }

               if (SharedData.boss2FrontWalk2Frame0 == null) {
                  SharedData.boss2FrontWalk2Frame0 = BaseCanvas.loadImage("/boss_2/front-walk2_0.png");
               }

               if (SharedData.boss2FrontWalk2Frame1 == null) {
                  SharedData.boss2FrontWalk2Frame1 = BaseCanvas.loadImage("/boss_2/front-walk2_1.png");
               }

               if (SharedData.boss2FrontWalk3Frame0 == null) {
                  SharedData.boss2FrontWalk3Frame0 = BaseCanvas.loadImage("/boss_2/front-walk3_0.png");
               }

               if (SharedData.boss2FrontWalk3Frame1 == null) {
                  SharedData.boss2FrontWalk3Frame1 = BaseCanvas.loadImage("/boss_2/front-walk3_1.png");
               }

               if (SharedData.boss2FrontWalk4Frame0 == null) {
                  SharedData.boss2FrontWalk4Frame0 = BaseCanvas.loadImage("/boss_2/front-walk4_0.png");
               }

               if (SharedData.boss2FrontWalk4Frame1 == null) {
                  SharedData.boss2FrontWalk4Frame1 = BaseCanvas.loadImage("/boss_2/front-walk4_1.png");
               }
            } else {
               GMIDlet.imageFont.drawString(graphics, "Loading Paperballs...", SharedData.screenWidth / 2, SharedData.screenHeight / 2 - 30, SharedData.anchorCenter);
               GameScreen.loadCommonImages();
            }

            // The white box is 201 pixels wide and the fill is loadProgress*2 wide. At 50 the fill
            // is 100 pixels; at 99 it is 198 pixels, inside the 199-pixel interior.
            graphics.setColor(0xffffff);
            graphics.fillRect(20, 150, 201, 20);
            graphics.setColor(0x38b0de);
            graphics.fillRect(21, 151, this.loadProgress << 1, 18);
            // The round's score, hit count, time and end flags are cleared on every loading step,
            // so the game canvas starts a round from zero.
            GMIDlet.gameLoop.score = 0;
            GMIDlet.gameLoop.hitTimes = 0;
            GMIDlet.gameLoop.elapsedTime = 0;
            GMIDlet.gameLoop.timeUp = false;
            GMIDlet.gameLoop.gameOver = false;
            return;
         }

         // At 100 the game screen takes over, and loadProgress stays at 100 here. Entering loading
         // from a key resets it, so that every load starts from zero.
         GMIDlet.display.setCurrent(GMIDlet.gameLoop);
         // Once loadProgress reaches 100, each later paint of this state draws this text and makes
         // the game canvas current again.
         GMIDlet.imageFont.drawString(graphics, "Loading...", SharedData.screenWidth / 2, SharedData.screenHeight / 2 - 30, SharedData.anchorCenter);
         return;
      case 10005:
         // Sets GMIDlet.mainScreen.loadProgress to 0.
         GMIDlet.mainScreen.loadProgress = 0;
         // Tick 1 shows frame 0 and, if sound is on, starts sound 4. Ticks 2 and 3 show frame 1.
         // From tick 4 onward frame 2 stays until fire moves on to the score card.
         ++this.gameOverTick;
         if (this.gameOverTick < 2) {
            if (this.gameOverTick == 1 && this.soundOn) {
               System.out.println("-------------paly gameover--------------");
               GMIDlet.instance.startSound(4);
            }

            graphics.drawImage(SharedData.gameOverFrames[0], 0, 0, SharedData.anchorTopLeft);
         } else if (this.gameOverTick < 4) {
            graphics.drawImage(SharedData.gameOverFrames[1], 0, 0, SharedData.anchorTopLeft);
         } else {
            graphics.drawImage(SharedData.gameOverFrames[2], 0, 0, SharedData.anchorTopLeft);
         }

         graphics.drawImage(SharedData.gameOverText, SharedData.screenWidth / 2, SharedData.screenHeight / 2, SharedData.anchorCenter);
         return;
      case 10006:
         GMIDlet.mainScreen.loadProgress = 0;
         // Stops the game-over sound and resets gameOverTick, so the next game over plays its
         // animation and sound from the start.
         GMIDlet.instance.stopSound(4);
         this.gameOverTick = 0;
         graphics.drawImage(SharedData.menuBackground, 0, 0, SharedData.anchorTopLeft);
         graphics.drawImage(SharedData.scoreTitle, 70, 111, SharedData.anchorTopLeft);
         graphics.drawImage(SharedData.totalScoreTitle, 56, 143, SharedData.anchorTopLeft);
         this.finalScore = GMIDlet.gameLoop.score;
         // Digits come from integer division: for 1234, 1234/1000 gives 1, 234/100 gives 2, 34/10
         // gives 3 and 1234-1230 gives 4. Each digit count has its own x positions, and a score of
         // 10000 or more matches no branch, so no digits are drawn.
         if (this.finalScore < 10000 && this.finalScore >= 1000) {
            graphics.drawImage(SharedData.scoreDigits[this.finalScore / 1000], 36, 181, SharedData.anchorTopLeft);
            graphics.drawImage(SharedData.scoreDigits[(this.finalScore - this.finalScore / 1000 * 1000) / 100], 70, 181, SharedData.anchorTopLeft);
            graphics.drawImage(SharedData.scoreDigits[(this.finalScore - this.finalScore / 100 * 100) / 10], 110, 181, SharedData.anchorTopLeft);
            graphics.drawImage(SharedData.scoreDigits[this.finalScore - this.finalScore / 10 * 10], 147, 181, SharedData.anchorTopLeft);
         } else if (this.finalScore < 1000 && this.finalScore >= 100) {
            graphics.drawImage(SharedData.scoreDigits[this.finalScore / 100], 56, 181, SharedData.anchorTopLeft);
            graphics.drawImage(SharedData.scoreDigits[(this.finalScore - this.finalScore / 100 * 100) / 10], 90, 181, SharedData.anchorTopLeft);
            graphics.drawImage(SharedData.scoreDigits[this.finalScore - this.finalScore / 10 * 10], 131, 181, SharedData.anchorTopLeft);
         } else if (this.finalScore < 100 && this.finalScore >= 10) {
            graphics.drawImage(SharedData.scoreDigits[this.finalScore / 10], 75, 182, SharedData.anchorTopLeft);
            graphics.drawImage(SharedData.scoreDigits[this.finalScore - this.finalScore / 10 * 10], 112, 182, SharedData.anchorTopLeft);
         } else if (this.finalScore < 10) {
            graphics.drawImage(SharedData.scoreDigits[this.finalScore], 94, 187, SharedData.anchorTopLeft);
         }

         // A black 20-pixel strip holds the soft-key labels. The right soft key moves on to the
         // score list, and the other key returns to the menu.
         graphics.setColor(0);
         graphics.fillRect(0, SharedData.screenHeight - 20, SharedData.screenWidth, 20);
         GMIDlet.imageFont.setImageIndex(0);
         GMIDlet.imageFont.drawString(graphics, SharedData.footerLeft, 2, SharedData.screenHeight - 20, SharedData.anchorTopLeft);
         GMIDlet.imageFont.drawString(graphics, SharedData.footerRightNext, SharedData.screenWidth - 65, SharedData.screenHeight - 20, SharedData.anchorTopLeft);
         return;
      case 10007:
         graphics.drawImage(SharedData.menuBackground, 0, 0, SharedData.anchorTopLeft);

         // Score lines are drawn at x 45, 25 pixels apart from y 106.
         for(int i = 0; i < SharedData.scoreLines.length; ++i) {
            GMIDlet.imageFont.setImageIndex(1);
            GMIDlet.imageFont.drawString(graphics, SharedData.scoreLines[i], 45, i * 25 + 106, SharedData.anchorTopLeft);
         }

         graphics.setColor(0);
         graphics.fillRect(0, SharedData.screenHeight - 20, SharedData.screenWidth, 20);
         GMIDlet.imageFont.setImageIndex(0);
         GMIDlet.imageFont.drawString(graphics, SharedData.footerLeft, 2, SharedData.screenHeight - 20, SharedData.anchorTopLeft);
         // On this screen the right soft key fills ScoreSubmitForm.score and opens the submit
         // form.
         GMIDlet.imageFont.drawString(graphics, SharedData.footerRight, SharedData.screenWidth - 75, SharedData.screenHeight - 20, SharedData.anchorTopLeft);
         return;
      case 10008:
         // scrollTick is incremented before drawing, so the first line shift happens on the paint
         // where it reaches 20.
         ++this.scrollTick;
         graphics.drawImage(SharedData.menuBackground, 0, 0, SharedData.anchorTopLeft);
         this.drawScrollingText(graphics, SharedData.scrollText, 100, 20);
         return;
      case 10009:
         graphics.drawImage(SharedData.menuBackground, 0, 0, SharedData.anchorTopLeft);

         // Help lines are centred and 25 pixels apart, starting 20 pixels above the middle. The
         // right soft key opens the score list canvas, and the other key returns to the menu.
         for(int i = 0; i < SharedData.helpLines.length; ++i) {
            GMIDlet.imageFont.setImageIndex(1);
            GMIDlet.imageFont.drawString(graphics, SharedData.helpLines[i], SharedData.screenWidth / 2, SharedData.screenHeight / 2 + i * 25 - 20, SharedData.anchorCenter);
         }

         graphics.setColor(0);
         graphics.fillRect(0, SharedData.screenHeight - 20, SharedData.screenWidth, 20);
         GMIDlet.imageFont.setImageIndex(0);
         GMIDlet.imageFont.drawString(graphics, SharedData.footerLeftBack, 2, SharedData.screenHeight - 20, SharedData.anchorTopLeft);
         GMIDlet.imageFont.drawString(graphics, SharedData.footerRight, SharedData.screenWidth - 75, SharedData.screenHeight - 20, SharedData.anchorTopLeft);
         return;
      case 10010:
         graphics.drawImage(SharedData.menuBackground, 0, 0, SharedData.anchorTopLeft);

         // Credit lines use 23-pixel spacing, starting 50 pixels above the middle. Fire returns to
         // the menu.
         for(int i = 0; i < SharedData.creditLines.length; ++i) {
            GMIDlet.imageFont.setImageIndex(1);
            GMIDlet.imageFont.drawString(graphics, SharedData.creditLines[i], SharedData.screenWidth / 2, SharedData.screenHeight / 2 + i * 23 - 50, SharedData.anchorCenter);
         }
         return;
      case 10011:
         graphics.drawImage(SharedData.menuBackground, 0, 0, SharedData.anchorTopLeft);
         GMIDlet.imageFont.setImageIndex(1);
         GMIDlet.imageFont.drawString(graphics, "Rank", 45, 100, SharedData.anchorTopLeft);
         GMIDlet.imageFont.drawString(graphics, "Score", 135, 100, SharedData.anchorTopLeft);

         // Scores are drawn at x 145 and ranks 1 to 5 at x 55, with rows 30 pixels apart from y
         // 130.
         for(int i = 0; i < 5; ++i) {
            String scoreText = this.highScores[i] == 0 ? "---" : String.valueOf(this.highScores[i]);
            GMIDlet.imageFont.setImageIndex(1);
            GMIDlet.imageFont.drawString(graphics, scoreText, 145, i * 30 + 130, SharedData.anchorTopLeft);
         }

         for(int i = 0; i < 5; ++i) {
            String rankText = String.valueOf(i + 1);
            GMIDlet.imageFont.setImageIndex(1);
            GMIDlet.imageFont.drawString(graphics, rankText, 55, i * 30 + 130, SharedData.anchorTopLeft);
         }
         return;
      case 10012:
         graphics.drawImage(SharedData.menuBackground, 0, 0, SharedData.anchorTopLeft);

         // Uses the same layout as the main menu: 25-pixel rows, the highlight image under the
         // selected row, and font image 1 for that row against 2 for the others.
         for(int i = 0; i < SharedData.pauseItems.length; ++i) {
            if (i == this.pauseMenuIndex) {
               GMIDlet.imageFont.setImageIndex(1);
               graphics.drawImage(SharedData.selectMenuHighlight, SharedData.screenWidth / 2, SharedData.screenHeight / 2 + i * 25 - 48, SharedData.anchorCenter);
               GMIDlet.imageFont.drawString(graphics, SharedData.pauseItems[i], SharedData.screenWidth / 2, SharedData.screenHeight / 2 + i * 25 - 50, SharedData.anchorCenter);
            } else {
               GMIDlet.imageFont.setImageIndex(2);
               GMIDlet.imageFont.drawString(graphics, SharedData.pauseItems[i], SharedData.screenWidth / 2, SharedData.screenHeight / 2 + i * 25 - 50, SharedData.anchorCenter);
            }
         }
         return;
      case 10013:
         graphics.setColor(0xffffff);
         graphics.fillRect(0, 0, SharedData.screenWidth, SharedData.screenHeight);
         graphics.drawImage(SharedData.soundImage, SharedData.screenWidth / 2, SharedData.screenHeight / 2, SharedData.anchorCenter);
         GMIDlet.imageFont.setImageIndex(1);
         // The sound-on label is at the bottom right, matching the right soft key and '#', which
         // start sound. The sound-off label is at the bottom left, matching key -6 and '*'.
         GMIDlet.imageFont.drawString(graphics, SharedData.soundOnLabel, SharedData.screenWidth - 47, SharedData.screenHeight - 20, SharedData.anchorTopLeft);
         GMIDlet.imageFont.drawString(graphics, SharedData.soundOffLabel, 3, SharedData.screenHeight - 20, SharedData.anchorTopLeft);
         return;
      case 10014:
         // Draws the same scrolling text as state 10008 and shares its window and counters. Here
         // fire leads on to character choice instead of the menu.
         ++this.scrollTick;
         graphics.drawImage(SharedData.menuBackground, 0, 0, SharedData.anchorTopLeft);
         this.drawScrollingText(graphics, SharedData.scrollText, 100, 20);
         return;
      default:
      }
   }
}
