/*
 * Draws UI elements at positions taken from a layout file. The constructor first calls loadUiForm,
 * which reads the string table into states and states_list and the rectangle table into rects. It
 * then calls initSprites, which loads the animations from uires.bin and creates the shared
 * Animation views. A layout entry is addressed as rects[a][b] and holds 18 shorts: [3] is used as
 * the animation id and [9..12] as x, y, width and height. Most draw helpers centre a view in that
 * rectangle, subtract the camera offset, switch ResourceLoader to spriteFrames and paint.
 * Scrolling-text progress is kept in static fields from one frame to the next.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class UiRenderer {
	// camera offsets
		public static int cameraX, cameraY;

		// cache for loadUiForm
		public static short[][][] rects;
		public static String[] states_list;
		public static short[][] states;
		/**
		 * There are 124 slots, filled by ResourceLoader.loadAnims. initSprites checks slot 0 to
		 * decide whether loading has already happened.
		 */
		public static ResourceLoader[] sprites = new ResourceLoader[124];
		public static ImagePart[] spriteFrames = new ImagePart[124];
		
		public static Animation mainView;

		public static Animation panelView;	
		public static Animation subView;
		private static Animation altView;	
		public static Animation frameView;
		public static Animation overlayView;
	    public static Animation numbersView;
		
	    /**
	     * A single counter is shared by drawViewLooped and drawViewLoopedAt, so drawing two looped
	     * animations in the same frame advances it twice.
	     */
	    private static int animTick = 0;
	    public static  int scrollDelay = 1500;
	    public static int scrollPos = 0;
	    public static int lastTextId = 0;
	    /**
	     * Set whenever a new cid arrives; scrolling then waits scrollDelay ms after this time.
	     */
	    public static long lastTextTime;//上一次绘制这个类型文字的时间
	    
		/* constructor */
		public  UiRenderer () {
			// The layout must be loaded before any draw call, because every helper reads rects.
			loadUiForm("uiform.bin");
			initSprites();
			cameraX = 0;
			cameraY = 0;
		}
		/**
		 * 載入UI位置 Loads UI layout and rectangle definitions

		 */
		public static final void loadUiForm(String filename) {
			// The string table precedes the rectangle table in the file, so the two reads must
			// keep this order. On failure the trace is printed and the remaining tables stay
			// unset.
			DataInputStream instream = null;
			try{				
				instream = ImageLoader.openStream(filename);
				readStringTable(instream);
				readTileTable(instream);	    
			}catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (instream != null) instream.close();
				} catch (Exception e2) {
				}
			}
		}

		
		/*
		读取字符串（含参数）
		
		 */
		private static void readStringTable(DataInputStream dis) throws IOException {
			// Each entry is a short count, that many shorts, and then the UTF name. states[i] and
			// states_list[i] share the same index.
			short count = dis.readShort();
			states_list = new String[count];
			states = new short[count][];
			for (int i = 0; i < count; i++) {
				short x = dis.readShort();
				states[i] = new short[x];
				for (int j = 0; j < x; j++) {
					states[i][j] = dis.readShort();
				}
				String name = dis.readUTF();
				states_list[i] = name;
			}
		}
		/* 
		读取矩形定义
		 */
		private static void readTileTable(DataInputStream dis) throws IOException {
			// Each group has a short count of records, and every record is exactly 18 shorts.
			short count = dis.readShort();
			rects = new short[count][][];
			for (int i = 0; i < count; i++) {
				short x = dis.readShort();
				rects[i] = new short[x][];
				for (int j = 0; j < x; j++) {
					rects[i][j] = new short[18];
					for (int xx = 0; xx < 18; xx++) {
						rects[i][j][xx] = dis.readShort();

					}
				}
			}
		}
		/*加載預先存在之資源檔*/
		public static final void initSprites () {
			// oh crap flash オブジェクト to hold all of the animations!
			if (sprites[0] == null) {
				// This runs only while slot 0 is still empty, so repeated calls do not reload the
				// animations or replace the views.
				ResourceLoader.loadAnims("uires.bin", new int[]{0, 1, 2}, sprites, spriteFrames);
				mainView  =  new Animation(sprites[0], 0, 0, 0);
				panelView = new Animation(sprites[0], 0, 0, 0);
				subView = new Animation(sprites[1], 0, 0, 0);
				altView = new Animation(sprites[1], 0, 0, 0);
				new Animation(sprites[2], 0, 0, 0);
				frameView  = new Animation(sprites[2], 0, 0, 0);
			}
		}
		/**
		 * getTileX returns field [2] and getTileY returns field [3]; the draw methods use [3] as
		 * the action id.
		 */
		public static final short getTileX (int a, int b) {
			return rects[a][b][2];
		}
		public static final short getTileY (int a, int b) {
			return rects[a][b][3];
		}
		/*
		取得矩形（x, y, 寬, 高）
		
		 */
		
		public static final short[] getTileRect (int a, int b) {	
			// Copies fields [9..12] into a new array, so callers can change the result without
			// touching rects.
			short[] ar = new short[4];
			System.arraycopy(rects[a][b], 9, ar, 0, 4);
			return ar;
		}
		/**
		 * 取得旗子
		 *
		 */
		public static final short getTileFlag (int a, int b) {
			// Field [13] is passed through Game.lookup and narrowed to short.
			return (short) Game.lookup(rects[a][b][13]);
		}
		/**
		 * Plays the tile's animation once and holds the last frame. With 4 frames, the frame
		 * advances 0 to 3. After frame 3 is painted, frame becomes 4 and is clamped back to 3, and
		 * CraftMenu.paused is set true. A negative action id also sets paused and draws nothing.
		 */
		public static final void drawAnimatedTile (Graphics g, int tile, int flag) {
			// animation id for this tile
			currentTile = UiRenderer.getTileY(tile, flag);
			// get destination
			// include offset for center point
			short[] rt = UiRenderer.getTileRect(tile, flag);
			// This centres the view in the rectangle. For example, x=10 and w=40 give 10+20=30,
			// minus cameraX.
			int xf = rt[0] + (rt[2] / 2) - cameraX;
			int yf = rt[1] + (rt[3] / 2) - cameraY;
			// draw at specified coordinates
			subView.x = xf;
			subView.y = yf;
			// no animation
			if (currentTile < 0) {
				CraftMenu.paused = true;
				return;
			} else {
				subView.actionId = currentTile;
			}
			ResourceLoader.setFrames(spriteFrames);
			subView.paint(g);
			subView.frame++;
			if (subView.frame > (subView.getFrameCount(currentTile) - 1)) {
				subView.frame = subView.getFrameCount(currentTile) - 1;
				CraftMenu.paused = true;
			} else {
				CraftMenu.paused = false;
			}
		}
		
		public static final void drawFrame (Graphics g, int tile, int flag, boolean mirrorX) {
			// animation id for this tile
			currentTile = UiRenderer.getTileY(tile, flag);
			// get destination
			// include offset for center point
			short[] rt = UiRenderer.getTileRect(tile, flag);
			int xf = rt[0] + (rt[2] / 2) - cameraX;
			int yf = rt[1] + (rt[3] / 2) - cameraY;
			// 鏡像Flip
			if (mirrorX) {
				// Reflects the position across x=120.
				xf = 240 - xf;
			}
			// draw at specified coordinates
			altView.x = xf;
			altView.y = yf;
			altView.actionId = currentTile;
			ResourceLoader.setFrames(spriteFrames);
			altView.paint(g);
			altView.frame++;
			// Unlike drawAnimatedTile, this wraps to frame 0, so the animation loops.
			if (altView.frame > (altView.getFrameCount(currentTile) - 1)) {
				altView.frame = 0;
			}
		}
		
		
		public static final void drawTileAt (Graphics g, int tile, int offset) {
			
			selectTile(tile, offset);
			drawMainView(g);
		}
		public static final void drawViewAt (Animation view, Graphics g, int base, int tile, int offset) {
		
			short[] rt = UiRenderer.getTileRect(tile, offset);
			int xf = rt[0] + (rt[2] / 2) - cameraX;
			int yf = rt[1] + (rt[3] / 2) - cameraY;
			// include offset for center point
			view.x = xf;
			view.y = yf;
			
			// setAction is called only when base differs from the current actionId; otherwise
			// update runs on the action already set.
			if (view.actionId != base) {
				view.setAction(base);
			}
			
			ResourceLoader.setFrames(spriteFrames);
			view.update();
			view.paint(g);
			
		}
		// 特定位置，顯示某特定群組中指定圖片索引者
		public static final void drawViewFrame (Animation view, Graphics g, int base, int frame, int tile, int offset) {
			// Shows one chosen frame: frame is set directly and update is not called, so the view
			// does not advance.
			short[] rt = UiRenderer.getTileRect(tile, offset);
			int xf = rt[0] + (rt[2] / 2) - cameraX;
			int yf = rt[1] + (rt[3] / 2) - cameraY;
			// include offset for center point
			view.x = xf;
			view.y = yf;
			view.setAction(base);
			ResourceLoader.setFrames(spriteFrames);
			view.frame = frame;
			view.paint(g);
		}
		
		/**
		 * 顯示動畫，座標@param x,y,flip：鏡像
		 
		 */
		public static final void drawViewLooped (Animation view, Graphics g, int base, int last, int x, int y, boolean flip) {
			// Each image is shown for two calls, because frame is animTick/2. With last=7, ticks 0
			// to 7 give frames 0,0,1,1,2,2,3,3, and then the counter returns to 0. The caller's
			// frame set is saved and restored. facing is reset to 1 after a flipped draw.
			view.x = x;
			view.y = y;
			// set view data
			view.setAction(base);
			if (flip) {
				view.facing = -1;
			}
			// set active animation
			ImagePart[] tmp = ResourceLoader.getFrames();
			ResourceLoader.setFrames(spriteFrames);
			if (animTick > last) {
				animTick = 0;
			}
			// 每個影像重複顯示兩次
			view.frame = animTick / 2;
			animTick++;
			view.paint(g);
			if (flip) {
				view.facing = 1;
			}
			ResourceLoader.setFrames(tmp);
		}
		/**
		 * 顯示動畫，自訂開始及結束圖示，座標@param x,y,flip：鏡像
		 
		 */
		public static final void drawViewLoopedAt (Animation view, Graphics g, int base, int first, int last, int x, int y, boolean flip) {
			// Here frame equals animTick directly, and the counter wraps to first after exceeding
			// last. With first=2 and last=5, the frames cycle 2,3,4,5,2. The counter keeps its
			// current value until it passes last.
			view.x = x;
			view.y = y;
			// set view data
			view.setAction(base);
			if (flip) {
				view.facing = -1;
			}
			// set active animation
			ImagePart[] tmp = ResourceLoader.getFrames();
			ResourceLoader.setFrames(spriteFrames);
			if (animTick > last) {
				animTick = first;
			}
			view.frame = animTick;
			animTick++;
			view.paint(g);
			if (flip) {
				view.facing = 1;
			}
			ResourceLoader.setFrames(tmp);
		}
		
		/**
		 * 顯示第一張圖片
		 
		 */
		public static short currentTile;
		/**
		 * Positions mainView at the centre of the rectangle and sets its action from field [3].
		 * drawMainView then paints it and advances it.
		 */
		public static final void selectTile (int base, int offset) {
			// animation id for this tile
			currentTile = UiRenderer.getTileY(base, offset);
			// get destination
			// include offset for center point
			short[] rt = UiRenderer.getTileRect(base, offset);
			int xf = rt[0] + (rt[2] / 2) - cameraX;
			int yf = rt[1] + (rt[3] / 2) - cameraY;
			// include offset for center point
			mainView.x = xf;
			mainView.y = yf;
			mainView.setAction(currentTile);
			ResourceLoader.setFrames(spriteFrames);
		}
		/**
		 * 只顯示動畫
		 
		 * @param g
		 */
		public static final void drawMainView (Graphics g) {
			mainView.paint(g);
			mainView.update();
		}
		
		
		/* 字幕顯示 */
		public static final void drawScrollText ( Graphics g, String content, short[] compo, int align, int color, int fontId , int cid, int type) {
			// Type 0 draws the text wrapped inside the rectangle, widened 12 px upward and 8 px in
			// height. Type 1 scrolls the text vertically. Any other type draws nothing.
			if (content == null || content.length() == 0) {
				return;
			}
			switch (type) {
			case 0:
				
				
				TextRenderer.drawInRect(g, content, new Rect(compo[0] - cameraX, compo[1] - cameraY - 12, compo[2], compo[3] + 8), color, fontId);
				break;
			case 1:
				// A new cid resets the scroll position and restarts the delay, so each text starts
				// from its top.
				if (lastTextId != cid) {
					scrollPos = 0;
					lastTextId = cid;
					lastTextTime = System.currentTimeMillis();
					
				}
				int iMinY = TextRenderer.drawScrolling(g, content, scrollPos, compo[0] - cameraX, compo[1] - cameraY, compo[2], compo[3], align, color, fontId);
				// After the delay, scrollPos drops by 1 per call, but only while iMinY is greater
				// than the box height compo[3].
				if (System.currentTimeMillis() - lastTextTime >=scrollDelay) {
					if(iMinY> compo[3]){				
						scrollPos--;
					}
				}			
				// Once -scrollPos exceeds iMinY, scrollPos is reset to compo[3] and the cycle
				// starts again.
				if(-scrollPos>iMinY){
					scrollPos = compo[3];
				}
				break;
			}
		}
		
		/**
		 * This state belongs to drawShadowText and setTextKey; it is separate from scrollPos and
		 * lastTextId, which drawScrollText uses.
		 */
		public static int textKey;
		public static int scrollOffset;
		public static long scrollStartTime;
		public static long scrollDelayMs = 1500L;
		
		/**
		 * Horizontal scrolling applies only when align equals textKey, the delay has passed, and
		 * the estimated width is larger than the box. The width is estimated as the character
		 * count times the width of one wide glyph. For example, 10 characters at 12 px give 120
		 * px, which scrolls in a 100 px box.
		 */
		public static final void drawShadowText(Graphics g, String content, Rect compo, int UI_FONT_COMPO, int bgColor, int align) {
			if (content == null || content.length() == 0) {
				return;
			}
			boolean isScrollShadowText=false;
			int scrollOffsetX = 0;
			if (align == textKey) {
				long currentTimeMillis = System.currentTimeMillis();
				if (currentTimeMillis - scrollStartTime >= scrollDelayMs) {
					int width = content.length() * g.getFont().stringWidth("宽");
					if (width > compo.width) {
						isScrollShadowText = true;
					}
				}
			}
			if (isScrollShadowText) {
				scrollOffsetX = scrollOffset;
			}

			// The clip is set to the box and not restored afterwards.
			g.setClip(compo.x, compo.y, compo.width, compo.height);			
			int bottomY=compo.y+compo.height;
			// A negative bgColor skips the outline. Otherwise four copies are drawn 1 px left,
			// right, below and above. Anchor 36 is Graphics.BOTTOM|LEFT, so y is the baseline edge
			// at the box bottom.
			if (bgColor >= 0) {
				g.setColor(bgColor);
				int leftX1=compo.x-scrollOffsetX+1;
				int leftX2=compo.x-scrollOffsetX-1;
				int aboveY=compo.y+compo.height-1;
				int leftX=compo.x-scrollOffsetX;
				int BellowY=compo.y+compo.height+1;
				g.drawString(content, leftX1, bottomY, 36);
				g.drawString(content, leftX2, bottomY, 36);
				g.drawString(content, leftX, BellowY, 36);
				g.drawString(content, leftX, aboveY, 36);
			}
			
			g.setColor(UI_FONT_COMPO);
			int currentX=compo.x-scrollOffsetX;			
			g.drawString(content, currentX, bottomY, 36);

			if (isScrollShadowText) {
				// The text advances 3 px per call. Once the offset passes the full string width,
				// it becomes -compo.width, so the text comes back in from the right edge.
				scrollOffset += 3;
				if (scrollOffset > g.getFont().stringWidth(content)) {
					scrollOffset = (short) -compo.width;
				}
			}

		}
		public static final void setTextKey (int key) {
			// Resets the offset and the delay only when the key changes; repeating the same key
			// keeps the scroll going.
			if (textKey != key) {
				textKey = key;
				scrollOffset = 0;
				scrollStartTime = System.currentTimeMillis();
			}
	}
		
	}
