/*
 * Simulates and draws a wrap-around arena in which slot 0 of the parallel position and velocity
 * arrays is the player and slots 1 to 39 are balls of five types. A canvas drives it each tick.
 * respawn and steer put balls at an edge and give them an inward velocity, and interact backs
 * overlapping balls off. draw advances each ball and renders the player at a size chosen by stage
 * or growth, and onHit applies a contact's effect to lives, score, energy or growth and then parks
 * the ball off-screen. moveX and moveY move the player, wrapping at the screen size, and drag up
 * to two follower copies behind it as a chain of distance-limited points. reset must run before
 * the first draw, because it sets the sprite sizes and the -1000 markers that the follower code
 * tests for "unused".
 */
package Main;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteField {

   /**
    * Slot 0 is the player's top-left x and slots 1 to 39 are balls; reset and onHit park balls at
    * -spriteSize-1, which respawn's bounds test treats as off-screen.
    */
   private int[] posX = new int[40];

   private int[] posY = new int[40];

   /**
    * Drawn positions of the two follower copies of the player, where -1000 marks an unused
    * follower; the move, draw and wrap code all compare against that value.
    */
   private int[] shadowX = {-1000, -1000};

   private int[] shadowY = {-1000, -1000};

   /**
    * Anchor points the followers are clamped to: shadow 0 stays within imageWidth of trail 0,
    * which moves with the player, and trail 1 shifts by whatever shadow 0 was pulled; trailX[0]
    * above -1000 switches the chain on in moveX, trailY[0] in moveY.
    */
   private int[] trailX = {-1000, -1000};

   private int[] trailY = {-1000, -1000};

   private GameCanvas2 game;

   private Random random;

   private Image ballImage;

   private Image virusImage1;

   private Image virusImage2;

   private Image virusImage3;

   private Image virusImage4;

   private Image virusImage5;

   private Image auraImage;

   private Image sparkImage;

   /**
    * Side of one ball frame, a fifth of the ball sheet's width, set in reset and used for clips,
    * hit radius and off-screen tests.
    */
   private int spriteSize;

   /**
    * Width of the player's current image; draw updates it when the size changes, and hit radius,
    * edge wraps and follower spacing all read it.
    */
   private int imageWidth;

   /**
    * Per-slot velocity that draw adds to a ball's position once per call.
    */
   int[] velX;

   int[] velY;

   private int screenWidth;

   private int screenHeight;

   /**
    * Base ball speed; steer's random components range from speed-2 to speed+2.
    */
   private int speed;

   /**
    * Lives used outside mode 3; reset gives level + 4.
    */
   int lives;

   /**
    * 0 after reset and 1 once respawn has placed the ball at an edge; mode-3 contacts count only
    * balls in state 1.
    */
   private int[] state;

   /**
    * Health used in mode 3, starting at 5.
    */
   int energy;

   /**
    * Step for the growth thresholds; with 5, the mode-3 player changes image at growth 16, 40 and
    * 85.
    */
   private int unit;

   /**
    * Draw calls counted since the canvas set stageDone, driving the end animation.
    */
   int timer;

   boolean dead;

   boolean hidden;

   int score;

   int growth;

   /**
    * Cycles 0 to 3 once per player draw; the second row of a two-row sheet shows only when it is
    * 3, so one draw in four.
    */
   private int frame;

   /**
    * Ball category: reset gives 0 to slots 1-3, 1 to slots 4-6 and -1 to the rest; mode 2 sets -1
    * after a hit, and interact in mode 2 treats kind 1 balls as obstacles.
    */
   int[] kind;

   int[] growKind;

   /**
    * Set by a damaging mode-3 contact; while true, onHit ignores mode-3 contacts and drawAura
    * draws nothing.
    */
   boolean dying;

   /**
    * Set by a type-2 contact in mode 3; afterwards energy is no longer lost and the aura shows
    * only on first-row frames.
    */
   boolean exploded;

   /**
    * drawWrapped draws edge copies of a follower only once its flag is set; resetTrails clears
    * both flags.
    */
   private boolean hasTrail0;

   private boolean hasTrail1;

   /**
    * Places the player directly, without the wrap and follower updates that moveX performs.
    */
   final void setX(int x) {
      this.posX[0] = x;
   }

   final void setY(int y) {
      this.posY[0] = y;
   }

   /**
    * Keeps the player's x in 0..screenWidth: with width 240, x 238 and dx 5, x becomes 243 and
    * then 3.
    */
   protected final void moveX(int dx) {
      this.posX[0] += dx;
      if(this.posX[0] > this.screenWidth) {
         this.posX[0] -= this.screenWidth;
      } else if(this.posX[0] < 0) {
         this.posX[0] += this.screenWidth;
      }

      int[] clamped;
      int[] delta;
      // The chain is moved only after drawTrail has seeded trail 0; until then the followers stay
      // at -1000.
      if(this.trailX[0] > -1000) {
         this.trailX[0] = this.trailX[0] + dx;
         // The anchor wraps only after a full image width past the edge, so a follower slides
         // fully off before jumping. Its shadow shifts by the same screen width, which keeps their
         // separation and the clamp below unchanged.
         if(this.trailX[0] > this.screenWidth + this.imageWidth) {
            this.trailX[0] -= this.screenWidth;
            this.shadowX[0] -= this.screenWidth;
         } else if(this.trailX[0] < -this.imageWidth) {
            this.trailX[0] += this.screenWidth;
            this.shadowX[0] += this.screenWidth;
         }

         // Pulls shadow 0 to within imageWidth of its anchor: anchor (100,50), shadow (40,50) and
         // imageWidth 20 give a distance of 60, so the shadow becomes (80,50) and delta is (40,0).
         clamped = clampPoint(this.trailX[0], this.trailY[0], this.shadowX[0], this.shadowY[0], this.imageWidth);
         delta = new int[]{clamped[0] - this.shadowX[0], clamped[1] - this.shadowY[0]};
         this.shadowX[0] = clamped[0];
         this.shadowY[0] = clamped[1];
         // Trail 1 moves by exactly what shadow 0 was pulled, so the second follower is towed by
         // the first rather than by the player; in the example it moves 40 to the right.
         this.trailX[1] += delta[0];
         this.trailY[1] += delta[1];
         clamped = clampPoint(this.trailX[1], this.trailY[1], this.shadowX[1], this.shadowY[1], this.imageWidth);
         this.shadowX[1] = clamped[0];
         this.shadowY[1] = clamped[1];
         // Trail 1 is wrapped after shadow 1 has been clamped to it, shifting both together for
         // the same reason as trail 0.
         if(this.trailX[1] > this.screenWidth + this.imageWidth) {
            this.trailX[1] -= this.screenWidth;
            this.shadowX[1] -= this.screenWidth;
         } else if(this.trailX[1] < -this.imageWidth) {
            this.trailX[1] += this.screenWidth;
            this.shadowX[1] += this.screenWidth;
         }
      }

   }

   /**
    * Vertical twin of moveX with the same chain steps; the two must stay in step, because a
    * follower moves on both axes.
    */
   protected final void moveY(int dy) {
      this.posY[0] += dy;
      if(this.posY[0] > this.screenHeight) {
         this.posY[0] -= this.screenHeight;
      } else if(this.posY[0] < 0) {
         this.posY[0] += this.screenHeight;
      }

      int[] clamped;
      int[] delta;
      if(this.trailY[0] > -1000) {
         this.trailY[0] = this.trailY[0] + dy;
         if(this.trailY[0] > this.screenHeight + this.imageWidth) {
            this.trailY[0] -= this.screenHeight;
            this.shadowY[0] -= this.screenHeight;
         } else if(this.trailY[0] < -this.imageWidth) {
            this.trailY[0] += this.screenHeight;
            this.shadowY[0] += this.screenHeight;
         }

         clamped = clampPoint(this.trailX[0], this.trailY[0], this.shadowX[0], this.shadowY[0], this.imageWidth);
         delta = new int[]{clamped[0] - this.shadowX[0], clamped[1] - this.shadowY[0]};
         this.shadowX[0] = clamped[0];
         this.shadowY[0] = clamped[1];
         this.trailX[1] += delta[0];
         this.trailY[1] += delta[1];
         clamped = clampPoint(this.trailX[1], this.trailY[1], this.shadowX[1], this.shadowY[1], this.imageWidth);
         this.shadowX[1] = clamped[0];
         this.shadowY[1] = clamped[1];
         if(this.trailY[1] > this.screenHeight + this.imageWidth) {
            this.trailY[1] -= this.screenHeight;
            this.shadowY[1] -= this.screenHeight;
         } else if(this.trailY[1] < -this.imageWidth) {
            this.trailY[1] += this.screenHeight;
            this.shadowY[1] += this.screenHeight;
         }
      }

   }

   /**
    * Loads the sprite sheets. spriteSize and imageWidth stay 0 and the follower arrays hold zeros
    * until reset runs, so reset must come before any draw or hit test.
    */
   SpriteField(GameCanvas2 game) {
      this.velX = new int[40];
      this.velY = new int[40];
      // The screen size is copied once from GameConfig, and the wrap and bounds tests use these
      // copies.
      this.screenWidth = GameConfig.screenDefaultWidth;
      this.screenHeight = GameConfig.screenDefaultHeight;
      this.unit = 5;
      this.dead = false;
      this.hidden = false;
      this.hasTrail0 = false;
      this.hasTrail1 = false;
      this.state = new int[40];
      this.shadowX = new int[2];
      this.shadowY = new int[2];
      this.trailX = new int[2];
      this.trailY = new int[2];
      this.kind = new int[40];
      this.growKind = new int[40];
      this.random = new Random();
      this.game = game;
      this.ballImage = GameResources.loadImage("/ball.png");
      this.virusImage1 = GameResources.loadImage("/virus1.png");
      this.virusImage2 = GameResources.loadImage("/virus2.png");
      this.virusImage3 = GameResources.loadImage("/virus3.png");
      this.virusImage4 = GameResources.loadImage("/virus4.png");
      this.virusImage5 = GameResources.loadImage("/virus5.png");
      this.sparkImage = GameResources.loadImage("/guangdian.png");
      this.auraImage = GameResources.loadImage("/quan.png");
   }

   /**
    * Returns the player and every ball to their start state for a new round; level affects only
    * the starting lives.
    */
   public final void reset(int level) {
      // The ball sheet holds five frames side by side, one per ball type.
      this.spriteSize = this.ballImage.getWidth() / 5;
      this.imageWidth = this.virusImage1.getWidth();

      // Slot 0 is the player and is set up after the loop; kind[0] is not assigned here.
      for(int i = 1; i < 40; ++i) {
         // Both coordinates lie below -spriteSize, so respawn's bounds test moves the ball in on
         // its next call.
         this.posX[i] = -this.spriteSize - 1;
         this.posY[i] = -this.spriteSize - 1;
         this.velX[i] = 0;
         this.velY[i] = 0;
         this.state[i] = 0;
         this.growKind[i] = 0;
         if(i <= 3) {
            this.kind[i] = 0;
         }

         if(i <= 6 && i > 3) {
            this.kind[i] = 1;
         }

         if(i > 6) {
            this.kind[i] = -1;
         }
      }

      this.posX[0] = this.screenWidth / 2;
      this.posY[0] = this.screenHeight / 2;
      this.velX[0] = 0;
      this.velY[0] = 0;
      this.state[0] = 0;
      this.speed = 3;
      // With level 1, lives start at 5; onHit's type-3 rule compares lives against level + 5, so
      // here 6.
      this.lives = level + 4;
      this.growth = 0;
      this.score = 0;
      this.frame = 0;
      this.dying = false;
      this.exploded = false;
      this.timer = 0;
      this.energy = 5;
      // -1000 marks both followers and anchors as unused, so drawTrail will seed them afresh and
      // moveX/moveY leave them alone.
      this.shadowX[0] = -1000;
      this.shadowX[1] = -1000;
      this.shadowY[0] = -1000;
      this.shadowY[1] = -1000;
      this.trailX[0] = -1000;
      this.trailX[1] = -1000;
      this.trailY[0] = -1000;
      this.trailY[1] = -1000;
   }

   /**
    * Draws one sprite: types 0 to 4 are balls and type 5 is the player. For balls it also adds the
    * velocity to the position, so calling draw once per tick is what moves them.
    */
   public final void draw(int index, int type, int stage, Graphics graphics, int mode) {
      int frameOffset = 0;
      switch(type) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
         this.posX[index] += this.velX[index];
         this.posY[index] += this.velY[index];
         // Selects the type-th frame: a sheet 100 wide gives spriteSize 20, and type 3 gives
         // offset 60, so the image is drawn 60 to the left and its columns 60..79 fall inside the
         // clip.
         int srcOffset = type * this.ballImage.getWidth() / 5;
         graphics.setClip(this.posX[index], this.posY[index], this.spriteSize, this.spriteSize);
         graphics.drawImage(this.ballImage, this.posX[index] - srcOffset, this.posY[index], 0);
         // The clip is restored to the full screen so that later drawing is not cut to this ball's
         // square.
         graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
         break;
      case 5:
         this.frame = (this.frame + 1) % 4;
         // Largest image: stage 3 in mode 1, or growth of at least 85 in mode 3. The branches are
         // tested from largest to smallest, and their growth ranges do not overlap.
         if(stage == 3 && mode == 1 || mode == 3 && this.growth >= 17 * this.unit) {
            // The canvas's stageDone flag switches from the normal animation to the end animation
            // below.
            if(!this.game.stageDone) {
               int width = this.virusImage4.getWidth();
               int height = this.virusImage4.getHeight() / 2;
               // Called on every draw of this size, so the largest form never keeps followers.
               this.resetTrails();
               this.imageWidth = this.virusImage4.getWidth();
               // frameOffset already starts at 0; only frame 3 selects the second row.
               if(this.frame == 0) {
                  frameOffset = 0;
               }

               if(this.frame == 3) {
                  frameOffset = height;
               }

               graphics.setClip(this.posX[index], this.posY[index], width, height);
               graphics.drawImage(this.virusImage4, this.posX[index], this.posY[index] - frameOffset, 0);
               this.drawWrapped(graphics, width, height, frameOffset, this.virusImage4);
               // After an explosion the aura is left off on second-row frames, so it blinks with
               // the animation.
               if(!this.exploded || frameOffset == 0) {
                  this.drawAura(this.virusImage4, graphics, 0);
               }

               width = this.virusImage4.getWidth();
               height = this.virusImage4.getHeight();
            } else {
               // The end animation uses the five-row sheet virusImage5, drawn at the player's
               // position.
               int width = this.virusImage5.getWidth();
               int height = this.virusImage5.getHeight() / 5;
               ++this.timer;
               // posX[0] is not updated during these calls, so each offset is 1/(10-timer) of the
               // full distance: from x 0 to a target of 50, drawX is 5 at timer 1, 10 at timer 5
               // and 50 at timer 9.
               if(this.timer < 10) {
                  // glide towards the horizontal centre
                  int drawX = this.posX[0] + ((this.screenWidth - this.imageWidth) / 2 - this.posX[0]) / (10 - this.timer);
                  graphics.setClip(drawX, this.posY[0], width, height);
                  graphics.drawImage(this.virusImage5, drawX, this.posY[0], 0);
               }

               if(this.timer <= 22 && this.timer >= 10) {
                  // From timer 10 the player is fixed at the centre, and (timer-10)%6/2 shows rows
                  // 0,0,1,1,2,2 and repeats through timer 22.
                  this.posX[0] = (this.screenWidth - this.imageWidth) / 2;
                  graphics.setClip(this.posX[0], this.posY[0], width, height);
                  graphics.drawImage(this.virusImage5, this.posX[0], this.posY[0] - (this.timer - 10) % 6 / 2 * height, 0);
               }

               if(this.timer > 22) {
                  graphics.setClip(this.posX[0], this.posY[0], width, height);
                  // From timer 23 the row is 3 for timers 23-26 and 4 for 27-30, rising by one
                  // every four calls.
                  graphics.drawImage(this.virusImage5, this.posX[0], this.posY[0] - ((this.timer - 23) / 4 + 3) * height, 0);
                  int sparkWidth = this.sparkImage.getWidth();
                  // The spark sheet has two rows and is centred on the player; row 0 shows for
                  // timers 23-26 and row 1 for 27-30.
                  int sparkHeight = this.sparkImage.getHeight() / 2;
                  graphics.setClip(this.posX[0] - (sparkWidth - this.imageWidth) / 2, this.posY[0] - (sparkHeight - this.imageWidth) / 2, sparkWidth, sparkHeight);
                  graphics.drawImage(this.sparkImage, this.posX[0] - (sparkWidth - this.imageWidth) / 2, this.posY[0] - (sparkHeight - this.imageWidth) / 2 - (this.timer - 23) / 4 * sparkHeight, 0);
               }
            }
         } else if(stage == 2 && mode == 1 || mode == 3 && this.growth >= 8 * this.unit && this.growth < 17 * this.unit) {
            // Second-largest image: stage 2 in mode 1, or growth 40 to 84 in mode 3. The followers
            // are reset while growth equals 40, the first value of this range.
            if(this.growth == 8 * this.unit) {
               this.resetTrails();
            }

            int width = this.virusImage3.getWidth();
            int height = this.virusImage3.getHeight() / 2;
            // imageWidth follows the new size, so the hit radius, follower spacing and wraps use
            // it from now on.
            this.imageWidth = this.virusImage3.getWidth();
            if(this.frame == 0) {
               frameOffset = 0;
            }

            if(this.frame == 3) {
               frameOffset = height;
            }

            graphics.setClip(this.posX[index], this.posY[index], width, height);
            graphics.drawImage(this.virusImage3, this.posX[index], this.posY[index] - frameOffset, 0);
            this.drawWrapped(graphics, width, height, frameOffset, this.virusImage3);
            if(!this.exploded || frameOffset == 0) {
               this.drawAura(this.virusImage3, graphics, 1);
            }

            width = this.virusImage3.getWidth();
            height = this.virusImage3.getHeight() / 2;
            // The first follower appears from growth 51 and the second from 71. drawWrapped has
            // already run for this draw, so the flags give the followers edge copies from the next
            // draw on.
            if(this.growth > 10 * this.unit) {
               this.drawTrail(graphics, width, height, frameOffset, this.virusImage3, 0);
               this.hasTrail0 = true;
            }

            if(this.growth > 14 * this.unit) {
               this.drawTrail(graphics, width, height, frameOffset, this.virusImage3, 1);
               this.hasTrail1 = true;
            }
         } else if(stage == 1 && mode == 1 || mode == 3 && this.growth > 3 * this.unit && this.growth < 8 * this.unit || mode == 2) {
            // Small-medium image: stage 1 in mode 1, growth 16 to 39 in mode 3, and every draw in
            // mode 2. The followers reset at growth 16.
            if(this.growth == 3 * this.unit + 1) {
               this.resetTrails();
            }

            int width = this.virusImage2.getWidth();
            int height = this.virusImage2.getHeight() / 2;
            this.imageWidth = this.virusImage2.getWidth();
            graphics.setClip(this.posX[index], this.posY[index], width, height);
            if(this.frame == 0) {
               frameOffset = 0;
            }

            if(this.frame == 3) {
               frameOffset = height;
            }

            graphics.drawImage(this.virusImage2, this.posX[index], this.posY[index] - frameOffset, 0);
            this.drawWrapped(graphics, width, height, frameOffset, this.virusImage2);
            if(!this.exploded || frameOffset == 0) {
               this.drawAura(this.virusImage2, graphics, 2);
            }

            width = this.virusImage2.getWidth();
            height = this.virusImage2.getHeight() / 2;
            // The first follower appears from growth 26, and only when slot 0 is drawn; the second
            // appears from growth 36.
            if(this.growth > 5 * this.unit && index == 0) {
               this.drawTrail(graphics, width, height, frameOffset, this.virusImage2, 0);
               this.hasTrail0 = true;
            }

            if(this.growth > 7 * this.unit) {
               this.drawTrail(graphics, width, height, frameOffset, this.virusImage2, 1);
               this.hasTrail1 = true;
            }
         } else if(stage == 0 && mode == 1 || mode == 3 && this.growth >= 0 && this.growth <= 3 * this.unit) {
            // Smallest image: stage 0 in mode 1, or growth 0 to 15 in mode 3. The followers reset
            // at growth 1.
            if(this.growth == 1) {
               this.resetTrails();
            }

            int width = this.virusImage1.getWidth();
            int height = this.virusImage1.getHeight() / 2;
            this.imageWidth = this.virusImage1.getWidth();
            graphics.setClip(this.posX[index], this.posY[index], width, height);
            if(this.frame == 0) {
               frameOffset = 0;
            }

            if(this.frame == 3) {
               // At growth 0 in mode 3 the second row is never chosen, so the sprite stays still
               // until its first growth.
               if(mode == 3 && this.growth != 0) {
                  frameOffset = height;
               }

               if(mode == 1) {
                  frameOffset = height;
               }
            }

            graphics.drawImage(this.virusImage1, this.posX[index], this.posY[index] - frameOffset, 0);
            this.drawWrapped(graphics, width, height, frameOffset, this.virusImage1);
            // After an explosion the aura shows only on first-row frames; otherwise it is hidden
            // at growth 0 in mode 3.
            if(this.exploded) {
               if(frameOffset == 0) {
                  this.drawAura(this.virusImage1, graphics, 3);
               }
            } else if(this.growth != 0 || mode == 1) {
               this.drawAura(this.virusImage1, graphics, 3);
            }

            width = this.virusImage1.getWidth();
            height = this.virusImage1.getHeight() / 2;
            // The first follower appears from growth 6, only for slot 0, and the second from
            // growth 11.
            if(this.growth > this.unit && index == 0) {
               this.drawTrail(graphics, width, height, frameOffset, this.virusImage1, 0);
               this.hasTrail0 = true;
            }

            if(this.growth > 2 * this.unit) {
               this.drawTrail(graphics, width, height, frameOffset, this.virusImage1, 1);
               this.hasTrail1 = true;
            }
         }
      }

   }

   /**
    * A ball at exactly -spriteSize counts as on screen, which is where sides 0 and 2 place it, so
    * the next call does not move it again.
    */
   public final void respawn(int index) {
      if(this.posX[index] < -this.spriteSize || this.posX[index] > this.screenWidth || this.posY[index] < -this.spriteSize || this.posY[index] > this.screenHeight) {
         // Java's remainder keeps the sign of nextInt(), so side runs from -2 to 2. Side 0 is the
         // top, 1 the bottom and 2 the left; for a negative side no branch moves the ball, yet
         // state still becomes 1.
         int side = this.random.nextInt() % 3;
         this.state[index] = 1;
         if(side == 0) {
            // x runs from 1 to screenWidth-spriteSize, so the whole ball lies within the width of
            // the edge it enters from.
            this.posX[index] = randomInt(1, this.screenWidth - this.spriteSize);
            this.posY[index] = -this.spriteSize;
         } else if(side == 1) {
            this.posX[index] = randomInt(1, this.screenWidth - this.spriteSize);
            this.posY[index] = this.screenHeight;
         } else if(side == 2) {
            this.posX[index] = -this.spriteSize;
            this.posY[index] = randomInt(1, this.screenHeight - this.spriteSize);
         } else if(side == 3) {
            this.posX[index] = this.screenWidth;
            this.posY[index] = randomInt(1, this.screenHeight - this.spriteSize);
         }

      }
   }

   /**
    * In mode 3 balls stand still, and any ball found off-screen is placed at a random spot inside;
    * other modes are left unchanged.
    */
   public final void settle(int index, int mode) {
      if(mode == 3) {
         this.velX[index] = 0;
         this.velY[index] = 0;
         if(this.posX[index] < 0 || this.posX[index] > this.screenWidth || this.posY[index] < 0 || this.posY[index] >= this.screenHeight) {
            this.posX[index] = randomInt(1, this.screenWidth - this.spriteSize);
            this.posY[index] = randomInt(1, this.screenHeight - this.spriteSize);
         }
      }

   }

   /**
    * Returns a value from min to max inclusive, or 0 when min > max. For min 1 and max 200,
    * nextInt()%200 lies in -199..199, the sign flip gives 0..199, and adding 1 gives 1..200. The
    * fresh Random is seeded with the current millisecond, so the result depends only on that
    * millisecond and the range.
    */
   private static int randomInt(int min, int max) {
      Random rng = new Random(System.currentTimeMillis());
      int result = 0;
      if(min <= max) {
         if((result = rng.nextInt() % (max - min + 1)) < 0) {
            result = -result;
         }

         result += min;
      }

      return result;
   }

   /**
    * Two balls overlap when the squared distance between their corners is below spriteSize²/2,
    * about 0.7 of a sprite: for spriteSize 20, that is under 200, or a distance of 14 or less.
    */
   public final void interact(int index, int stage, int mode) {
      int other;
      int dy;
      int dx;
      switch(mode) {
      case 1:
         // Mode 1 checks only balls 1..slotCounts[stage] whose 0-based entry in stageSlots[stage]
         // is 1, hence other-1. The moving ball must lie strictly inside the screen horizontally.
         for(other = 1; other <= this.game.slotCounts[stage]; ++other) {
            if(other != index && this.game.stageSlots[stage][other - 1] == 1 && this.posX[index] > 0 && this.posX[index] < this.screenWidth) {
               dx = this.posX[index] - this.posX[other];
               dy = this.posY[index] - this.posY[other];
               if(dx * dx + dy * dy < this.spriteSize * this.spriteSize / 2) {
                  // Steps back by velocity minus index%6: with velocity 4 and index 8 that is 2
                  // pixels. Balls whose index%6 differs retreat by different amounts.
                  this.posX[index] -= this.velX[index] - index % 6;
                  this.posY[index] -= this.velY[index] - index % 6;
               }
            }
         }
         break;
      case 2:
         // Mode 2 treats every kind-1 ball as an obstacle; any other mode does nothing.
         for(other = 1; other < 40; ++other) {
            if(this.kind[other] == 1 && other != index && this.posX[index] > 0 && this.posX[index] < this.screenWidth) {
               dx = this.posX[index] - this.posX[other];
               dy = this.posY[index] - this.posY[other];
               if(dx * dx + dy * dy < this.spriteSize * this.spriteSize / 2) {
                  this.posX[index] -= this.velX[index] - index % 6;
                  this.posY[index] -= this.velY[index] - index % 6;
               }
            }
         }
      }

   }

   /**
    * The contact radius is imageWidth/4 + spriteSize/2, so with 40 and 20 the centres must be
    * within 20. Contacts that count park the ball off-screen at the end for respawn, except where
    * a branch returns early.
    */
   public final void onHit(int index, int type, int level, int mode) {
      if(type == 4) {
         if(this.distanceTo(index, this.posX[0], this.posY[0]) > this.imageWidth / 4 + this.spriteSize / 2) {
            return;
         }

         // Outside mode 3 a type-4 contact moves the player to a random spot: the absolute
         // remainder lies in 0..screenWidth-imageWidth-1, so the image stays on screen. The ball
         // itself is not parked.
         if(mode != 3) {
            this.posX[0] = Math.abs(this.random.nextInt() % (this.screenWidth - this.imageWidth));
            this.posY[0] = Math.abs(this.random.nextInt() % (this.screenHeight - this.imageWidth));
            if(mode == 2) {
               this.kind[index] = -1;
            }

            return;
         }

         // In mode 3 each type-4 contact adds one growth, which feeds the size thresholds in draw
         // and onHit.
         ++this.growth;
         this.game.showCounter();
      } else if(type == 2) {
         if(this.distanceTo(index, this.posX[0], this.posY[0]) > this.imageWidth / 4 + this.spriteSize / 2) {
            return;
         }

         if(mode == 1 || mode == 2) {
            // In modes 1 and 2 a type-2 contact flips the canvas's mirrored flag and adds 50
            // points.
            this.game.mirrored = !this.game.mirrored;
            this.score += 50;
            this.game.showCounter();
            if(mode == 2) {
               this.kind[index] = -1;
            }
         }

         if(mode == 3) {
            // In mode 3 a type-2 contact explodes the player. exploded blocks later energy loss,
            // and explodeTime is stamped for the canvas.
            this.dead = true;
            this.exploded = true;
            this.game.explodeTime = System.currentTimeMillis();
         }
      } else {
         // Of the remaining types, only 0, 1 and 3 have an effect.
         if(type != 0 && type != 1 && type != 3) {
            return;
         }

         int nearDist;
         int shadowDist0;
         int shadowDist1;
         if(mode == 3) {
            // Once dying is set, mode 3 ignores all contacts until reset clears it.
            if(this.dying) {
               return;
            }

            // Only balls that respawn has placed (state 1) can collide; state 0 returns without
            // effect.
            switch(this.state[index]) {
            case 1:
               // only the player is active
               if(this.growth > 0 && this.growth <= this.unit || this.growth > 3 * this.unit && this.growth <= 5 * this.unit || this.growth > 8 * this.unit && this.growth <= 11 * this.unit || this.growth >= 17 * this.unit) {
                  // Growth 1-5, 16-25, 41-55 and 85 or more test only the player.
                  if(this.distanceTo(index, this.posX[0], this.posY[0]) > this.imageWidth / 4 + this.spriteSize / 2) {
                     return;
                  }

                  // Type 1 restores a point of energy and clears guardFlash. Type 0 costs one
                  // point, and type 3 costs two and also sets dead. Damaging contacts set dying
                  // and stamp hitTime, but only before an explosion.
                  if(type == 1) {
                     this.game.guardFlash = false;
                     ++this.energy;
                  }

                  if((type == 0 || type == 3) && !this.exploded) {
                     if(type == 3) {
                        --this.energy;
                        this.dead = true;
                     }

                     --this.energy;
                     this.dying = true;
                     this.game.hitTime = System.currentTimeMillis();
                  }

                  this.game.showCounter();
                  break;
               }

               // player plus the first shadow
               if(this.growth > this.unit && this.growth <= 2 * this.unit || this.growth > 5 * this.unit && this.growth <= 7 * this.unit || this.growth > 11 * this.unit && this.growth <= 14 * this.unit) {
                  // Growth 6-10, 26-35 and 56-70 test the player and follower 0, using whichever
                  // is nearer.
                  nearDist = this.distanceTo(index, this.posX[0], this.posY[0]);
                  shadowDist0 = this.distanceTo(index, this.shadowX[0], this.shadowY[0]);
                  int closest = nearDist > shadowDist0 ? shadowDist0 : nearDist;
                  if(closest > this.imageWidth / 4 + this.spriteSize / 2) {
                     return;
                  }

                  if(type == 1) {
                     this.game.guardFlash = false;
                     ++this.energy;
                  }

                  if((type == 0 || type == 3) && !this.exploded) {
                     if(type == 3) {
                        --this.energy;
                        this.dead = true;
                     }

                     --this.energy;
                     this.dying = true;
                     this.game.hitTime = System.currentTimeMillis();
                  }

                  this.game.showCounter();
                  break;
               }

               // player plus both shadows
               if(this.growth > 2 * this.unit && this.growth <= 3 * this.unit || this.growth > 7 * this.unit && this.growth <= 8 * this.unit || this.growth > 14 * this.unit && this.growth < 17 * this.unit) {
                  // Growth 11-15, 36-40 and 71-84 test the player and both followers, and a
                  // contact with any of the three counts. This case parks the ball and returns
                  // itself, with the same effect as the break paths.
                  nearDist = this.distanceTo(index, this.posX[0], this.posY[0]);
                  shadowDist0 = this.distanceTo(index, this.shadowX[0], this.shadowY[0]);
                  shadowDist1 = this.distanceTo(index, this.shadowX[1], this.shadowY[1]);
                  if(nearDist > this.imageWidth / 4 + this.spriteSize / 2 && shadowDist0 > this.imageWidth / 4 + this.spriteSize / 2 && shadowDist1 > this.imageWidth / 4 + this.spriteSize / 2) {
                     return;
                  }

                  if(type == 1) {
                     this.game.guardFlash = false;
                     ++this.energy;
                  }

                  if((type == 0 || type == 3) && !this.exploded) {
                     if(type == 3) {
                        --this.energy;
                        this.dead = true;
                     }

                     --this.energy;
                     this.dying = true;
                     this.game.hitTime = System.currentTimeMillis();
                  }

                  this.game.showCounter();
                  this.posX[index] = -this.spriteSize - 1;
                  return;
               }

               // Only growth 0 reaches here, since every positive growth falls into one of the
               // three groups, so a mode-3 player at growth 0 takes no contacts.
               return;
            default:
               return;
            }
         } else {
            // Outside mode 3 only the player itself can be touched; followers play no part.
            if(this.distanceTo(index, this.posX[0], this.posY[0]) > this.imageWidth / 4 + this.spriteSize / 2) {
               return;
            }

            if(type == 0) {
               --this.lives;
               if(mode == 2) {
                  this.score += 20;
                  this.game.showCounter();
               }
            } else if(type == 1) {
               ++this.lives;
               if(mode == 2) {
                  this.score += 20;
                  this.game.showCounter();
               }
            } else if(type == 3) {
               // reset gives level + 4 lives, so at level 1 a type-3 contact takes 5 lives to 3.
               // Only after the player has climbed to 6 does it add 2 instead.
               if(this.lives >= level + 5) {
                  this.lives += 2;
               } else {
                  this.lives -= 2;
               }

               if(mode == 2) {
                  this.score += 50;
                  this.game.showCounter();
               }
            }

            if(mode == 2) {
               // In mode 2 a ball that hit is retired by kind -1, and interact no longer treats it
               // as a kind-1 obstacle.
               this.kind[index] = -1;
            }
         }
      }

      // Just past -spriteSize, so respawn relocates the ball on its next call.
      this.posX[index] = -this.spriteSize - 1;
   }

   /**
    * Type 1 homes on the player: each call sets each axis to ±speed toward the player's top-left
    * corner, or to 0 when aligned. A ball left of and above the player gets (3,3).
    */
   public final void steer(int index, int type) {
      if(type == 1) {
         if(this.posX[0] > this.posX[index]) {
            this.velX[index] = this.speed;
         } else if(this.posX[0] < this.posX[index]) {
            this.velX[index] = -this.speed;
         } else {
            this.velX[index] = 0;
         }

         if(this.posY[0] > this.posY[index]) {
            this.velY[index] = this.speed;
         } else if(this.posY[0] < this.posY[index]) {
            this.velY[index] = -this.speed;
         } else {
            this.velY[index] = 0;
         }

      } else {
         // Other types get a velocity only while on or beyond an edge, which is where respawn
         // leaves them, and they keep it once inside. With speed 3, each component has magnitude 1
         // to 5 and is never zero, and the horizontal sign points toward the other half of the
         // screen.
         if(type == 0 || type == 2 || type == 3 || type == 4) {
            if(this.posY[index] <= -this.spriteSize) {
               if(this.posX[index] > this.screenWidth / 2 - this.spriteSize) {
                  this.velX[index] = -(this.random.nextInt() % 3 + this.speed);
               } else {
                  this.velX[index] = this.random.nextInt() % 3 + this.speed;
               }

               this.velY[index] = this.random.nextInt() % 3 + this.speed;
            } else if(this.posY[index] >= this.screenHeight) {
               if(this.posX[index] > this.screenWidth / 2 - this.spriteSize) {
                  this.velX[index] = -(this.random.nextInt() % 3 + this.speed);
               } else {
                  this.velX[index] = this.random.nextInt() % 3 + this.speed;
               }

               this.velY[index] = -(this.random.nextInt() % 3 + this.speed);
            } else if(this.posX[index] <= -this.spriteSize) {
               if(this.posY[index] > this.screenHeight / 2 - this.spriteSize) {
                  this.velY[index] = -(this.random.nextInt() % 3 + this.speed);
               } else {
                  this.velY[index] = this.random.nextInt() % 3 + this.speed;
               }

               this.velX[index] = this.random.nextInt() % 3 + this.speed;
            } else if(this.posX[index] >= this.screenWidth) {
               if(this.posY[index] > this.screenHeight / 2 - this.spriteSize) {
                  this.velY[index] = -(this.random.nextInt() % 3 + this.speed);
               } else {
                  this.velY[index] = this.random.nextInt() % 3 + this.speed;
               }

               this.velX[index] = -(this.random.nextInt() % 3 + this.speed);
            }
         }

      }
   }

   // Shortest distance between a sprite's centre and the given point, also across the screen wrap.
   private int distanceTo(int index, int x, int y) {
      // (x, y) is treated as the top-left of an imageWidth square, so dx and dy run from the
      // ball's centre to that square's centre.
      int dx = this.posX[index] + this.spriteSize / 2 - x - this.imageWidth / 2;
      int dy = this.posY[index] + this.spriteSize / 2 - y - this.imageWidth / 2;
      // The square root is truncated to an int, so the distance rounds down by up to one pixel.
      int best = (int)Math.sqrt(dx * dx + dy * dy);
      int wrappedDx = dx;
      int wrappedDy = dy;
      // When the target overhangs the right edge, its wrapped copy sits one screen width to the
      // left. With width 240, imageWidth 40, a ball centre at 10 and target x 230, dx is -240 and
      // wrappedDx is 0.
      if(x > this.screenWidth - this.imageWidth) {
         wrappedDx = this.posX[index] + this.spriteSize / 2 - x - this.imageWidth / 2 + this.screenWidth;
      }

      int candidate;
      if((candidate = (int)Math.sqrt(wrappedDx * wrappedDx + dy * dy)) < best) {
         best = candidate;
      }

      // The vertical wrap works the same way, and this last candidate combines it with the
      // horizontal one; with no x wrap, wrappedDx equals dx.
      if(y > this.screenHeight - this.imageWidth) {
         wrappedDy = this.posY[index] + this.spriteSize / 2 - y - this.imageWidth / 2 + this.screenHeight;
      }

      if((candidate = (int)Math.sqrt(wrappedDx * wrappedDx + wrappedDy * wrappedDy)) < best) {
         best = candidate;
      }

      return best;
   }

   /**
    * Returns both followers and both anchors to -1000 and clears their flags, so moveX/moveY stop
    * moving them and the next drawTrail seeds them at the player again.
    */
   private void resetTrails() {
      this.shadowX[0] = -1000;
      this.shadowY[0] = -1000;
      this.shadowX[1] = -1000;
      this.shadowY[1] = -1000;
      this.trailX[1] = -1000;
      this.trailY[1] = -1000;
      this.trailX[0] = -1000;
      this.trailY[0] = -1000;
      this.hasTrail0 = false;
      this.hasTrail1 = false;
   }

   private void drawAura(Image image, Graphics graphics, int row) {
      // Draws one quarter-height row of the aura sheet, centred on the player's image and on half
      // its height. Row 0 serves the largest image and row 3 the smallest. Copies at the right and
      // bottom edges mirror drawWrapped.
      if(!this.dying && !this.hidden) {
         int width = this.auraImage.getWidth();
         int height = this.auraImage.getHeight() / 4;
         graphics.setClip(this.posX[0] - (width - image.getWidth()) / 2, this.posY[0] - (height - image.getHeight() / 2) / 2, width, height);
         graphics.drawImage(this.auraImage, this.posX[0] - (width - image.getWidth()) / 2, this.posY[0] - (height - image.getHeight() / 2) / 2 - row * height, 0);
         if(this.posX[0] > GameConfig.screenDefaultWidth - width) {
            graphics.setClip(this.posX[0] - (width - image.getWidth()) / 2 - GameConfig.screenDefaultWidth, this.posY[0] - (height - image.getHeight() / 2) / 2, width, height);
            graphics.drawImage(this.auraImage, this.posX[0] - (width - image.getWidth()) / 2 - GameConfig.screenDefaultWidth, this.posY[0] - (height - image.getHeight() / 2) / 2 - row * height, 0);
         }

         if(this.posY[0] > GameConfig.screenDefaultHeight - height) {
            graphics.setClip(this.posX[0] - (width - image.getWidth()) / 2, this.posY[0] - (height - image.getHeight() / 2) / 2 - this.screenHeight, width, height);
            graphics.drawImage(this.auraImage, this.posX[0] - (width - image.getWidth()) / 2, this.posY[0] - (height - image.getHeight() / 2) / 2 - this.screenHeight - row * height, 0);
         }

      }
   }

   private void drawTrail(Graphics graphics, int width, int height, int frameOffset, Image image, int slot) {
      // An unused follower is seeded from the given slot of the position arrays before it is
      // drawn.
      if(this.shadowX[slot] <= -1000) {
         this.shadowX[slot] = this.posX[slot];
         this.shadowY[slot] = this.posY[slot];
      }

      if(this.trailY[0] <= -1000) {
         this.trailY[0] = this.posY[0];
      }

      // Seeding trail 0 switches on the chain in moveX, and trail 1 starts at shadow 0's position
      // at that moment.
      if(this.trailX[0] <= -1000) {
         this.trailX[0] = this.posX[0];
         this.trailX[1] = this.shadowX[0];
         this.trailY[1] = this.shadowY[0];
      }

      graphics.setClip(this.shadowX[slot], this.shadowY[slot], width, height);
      // The follower uses the player's current image and frame row, so it animates in step with
      // the player.
      graphics.drawImage(image, this.shadowX[slot], this.shadowY[slot] - frameOffset, 0);
   }

   // Draws the copies that show up on the opposite edge when a sprite crosses the screen border.
   private void drawWrapped(Graphics graphics, int width, int height, int frameOffset, Image image) {
      // moveX and moveY keep the player within 0..screen size, so the player can overhang only the
      // right and bottom edges.
      if(this.posX[0] > GameConfig.screenDefaultWidth - width) {
         graphics.setClip(this.posX[0] - GameConfig.screenDefaultWidth, this.posY[0], width, height);
         graphics.drawImage(image, this.posX[0] - GameConfig.screenDefaultWidth, this.posY[0] - frameOffset, 0);
      }

      if(this.posY[0] > GameConfig.screenDefaultHeight - height) {
         graphics.setClip(this.posX[0], this.posY[0] - GameConfig.screenDefaultHeight, width, height);
         graphics.drawImage(image, this.posX[0], this.posY[0] - GameConfig.screenDefaultHeight - frameOffset, 0);
      }

      // Followers can reach negative coordinates because their anchors wrap only beyond
      // -imageWidth, so left and top copies are drawn too; the -1000 test skips unused followers.
      if(this.hasTrail0) {
         if(this.shadowX[0] > GameConfig.screenDefaultWidth - width) {
            graphics.setClip(this.shadowX[0] - GameConfig.screenDefaultWidth, this.shadowY[0], width, height);
            graphics.drawImage(image, this.shadowX[0] - GameConfig.screenDefaultWidth, this.shadowY[0] - frameOffset, 0);
         }

         if(this.shadowX[0] < 0 && this.shadowX[0] > -1000) {
            graphics.setClip(this.shadowX[0] + GameConfig.screenDefaultWidth, this.shadowY[0], width, height);
            graphics.drawImage(image, this.shadowX[0] + GameConfig.screenDefaultWidth, this.shadowY[0] - frameOffset, 0);
         }

         if(this.shadowY[0] > GameConfig.screenDefaultHeight - height) {
            graphics.setClip(this.shadowX[0], this.shadowY[0] - GameConfig.screenDefaultHeight, width, height);
            graphics.drawImage(image, this.shadowX[0], this.shadowY[0] - GameConfig.screenDefaultHeight - frameOffset, 0);
         }

         if(this.shadowY[0] < height && this.shadowY[0] > -1000) {
            graphics.setClip(this.shadowX[0], this.shadowY[0] + GameConfig.screenDefaultHeight, width, height);
            graphics.drawImage(image, this.shadowX[0], this.shadowY[0] + GameConfig.screenDefaultHeight - frameOffset, 0);
         }
      }

      if(this.hasTrail1) {
         if(this.shadowX[1] > GameConfig.screenDefaultWidth - width) {
            graphics.setClip(this.shadowX[1] - GameConfig.screenDefaultWidth, this.shadowY[1], width, height);
            graphics.drawImage(image, this.shadowX[1] - GameConfig.screenDefaultWidth, this.shadowY[1] - frameOffset, 0);
         }

         if(this.shadowX[1] < 0 && this.shadowX[1] > -1000) {
            graphics.setClip(this.shadowX[1] + GameConfig.screenDefaultWidth, this.shadowY[1], width, height);
            graphics.drawImage(image, this.shadowX[1] + GameConfig.screenDefaultWidth, this.shadowY[1] - frameOffset, 0);
         }

         if(this.shadowY[1] > GameConfig.screenDefaultHeight - height) {
            graphics.setClip(this.shadowX[1], this.shadowY[1] - GameConfig.screenDefaultHeight, width, height);
            graphics.drawImage(image, this.shadowX[1], this.shadowY[1] - GameConfig.screenDefaultHeight - frameOffset, 0);
         }

         if(this.shadowY[1] < height && this.shadowY[1] > -1000) {
            graphics.setClip(this.shadowX[1], this.shadowY[1] + GameConfig.screenDefaultHeight, width, height);
            graphics.drawImage(image, this.shadowX[1], this.shadowY[1] + GameConfig.screenDefaultHeight - frameOffset, 0);
         }
      }

   }

   // Pulls (x, y) back to at most maxDist away from the anchor point.
   private static int[] clampPoint(int anchorX, int anchorY, int x, int y, int maxDist) {
      // The result starts as the unchanged point, so a point within maxDist of the anchor, or
      // exactly at it, is returned as given.
      int[] result;
      (result = new int[2])[0] = x;
      result[1] = y;
      // The square root is taken only when clamping is needed. It is then at least 1, because the
      // squared distance exceeds maxDist², so the divisions below never divide by zero.
      if((x - anchorX) * (x - anchorX) + (y - anchorY) * (y - anchorY) > maxDist * maxDist) {
         int dist = (int)Math.sqrt((x - anchorX) * (x - anchorX) + (y - anchorY) * (y - anchorY));
         // Integer division truncates toward the anchor, so the clamped point can land up to a
         // pixel inside maxDist rather than exactly on it.
         result[0] = (x - anchorX) * maxDist / dist + anchorX;
         result[1] = (y - anchorY) * maxDist / dist + anchorY;
      }

      return result;
   }
}
