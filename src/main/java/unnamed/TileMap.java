/*
 * Draws a tile map through a wrap-around offscreen buffer that is somewhat larger than the view.
 * createBuffer sizes the buffer, updateView redraws only the tile columns and rows newly exposed
 * by scrolling, and render copies the buffer to the screen in up to four pieces where it wraps.
 * Layer 0 goes into the buffer, while layer 1 is drawn straight to the screen over a repeating
 * background image. All map state is static: the constructor sets level for every method, and
 * loadBackground must run before render so that usedWidth and usedHeight are set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
	public static MapData level;
	public static int bufferWidth;
	public static int bufferHeight;
	public static Image bufferImage;
	public static Graphics bufferGraphics;
	public static int startCol;
	public static int endCol;
	public static int startRow;
	public static int endRow;

	public static boolean visible;
	public static int usedWidth;
	public static int usedHeight;

	//各场景背景图的y坐标
	public static short[] backgroundY = new short[] { 320, 320, 320, 320, 320, 320, 320, 320, 320, 320,
		320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320,
		320, 320, 320 };

	public static String[] backgroundNames = new String[] { "zhongjing1", "zhongjing1", 
		"", "", "zhongjing2", "", "",
		"zhongjing1", "", "", "", "" };

	public static Image backgroundImage;
	public static short backgroundTop;
	public static short backgroundOffsetX;
	public static int backgroundScrollX;
	public static Image loadedBackground;

	public static byte layerBottom = 0;
	public static byte layerMiddle = 1;
	public static byte layerTop = 2;

	public static boolean useBuffer = true;
	public TileMap(MapData level) {
		TileMap.level  = level;
	}

	public static final void loadBackground(int mid) {
		usedWidth = computeUsedWidth();
		usedHeight = computeUsedHeight();

		// The background is only used in modes 2 and 4; any other mode clears it.
		if( !Game.isMode((byte)2) && !Game.isMode((byte)4)  ){
			backgroundImage = null;
			return;
		}

		selectBackground(mid);
		backgroundTop = backgroundY[mid];
	}

	private static void selectBackground(int mid) {
		// An index past the end of backgroundNames keeps the previously loaded image.
		if (mid < backgroundNames.length) {
			loadedBackground = ImageLoader.loadImage(backgroundNames[mid]);
		}
		backgroundImage = loadedBackground;
	}

	public static final void drawBackground(Graphics g) {
		if( Game.isMode((byte)2) ||  Game.isMode((byte)4)  ){
			if (!visible) {
				return;
			}
		}
		else{
			return;
		}
		g.setClip(0, 0, 240, 320);
		int y = 0;

		if( Game.isMode((byte)4) ){
			;
		}
		else{
			y = Camera.y;
		}

		// In these scenes the background is drawn 5 pixels lower.
		if ( Game.sceneIndex == 0
				||  Game.sceneIndex == 7
				||  Game.sceneIndex == 8
				||  Game.sceneIndex == 17
				||  Game.sceneIndex == 18
				||  Game.sceneIndex == 19
		){
			y -= 5;
		}

		int x = backgroundOffsetX + (int) (backgroundScrollX);
		if (backgroundImage == null) {
			return;
		} else {
			// 0x24 is Graphics.BOTTOM | Graphics.LEFT, so backgroundTop - y is where the image's
			// bottom edge lands.
			g.drawImage(backgroundImage, x, backgroundTop - y, 0x24);
			//背景横向重复，在旁边再画一张
			int side = backgroundScrollX < 0 ? -1 : 1;
			g.drawImage(backgroundImage, x - backgroundImage.getWidth() * side, backgroundTop - y,
					0x24);
		}
		return;
	}

	public static final void createBuffer() {
		// The buffer is made wider and taller than the view and rounded to whole 16-pixel tiles;
		// e.g. view width 240 gives 256, 250 gives 272, and view height 320 gives 352.
		if (Layout.viewWidth % 16 == 0) {
			bufferWidth = Layout.viewWidth + 16;
		} else {
			bufferWidth = ((Layout.viewWidth / 16) + 2) * 16;
		}
		if (Layout.viewHeight % 16 == 0) {
			bufferHeight = Layout.viewHeight + 32;
		} else {
			bufferHeight = ((Layout.viewHeight / 16) + 2) * 16;
		}
		bufferImage = Image.createImage(bufferWidth, bufferHeight);
		bufferGraphics = bufferImage.getGraphics();
	}

	//第0层第一个空格所在的像素x坐标
	private static final int computeUsedWidth() {
		int col = 0;
		int width = 0;
		for (; col < MapData.columns; col++) {
			// For example, a first -1 at column 12 gives 192. If row 0 has no -1, the full map
			// width is used.
			if (level.layer0[col] == -1) {
				width = col * 16;
				break;
			}
		}
		if (col == MapData.columns) {
			width = MapData.columns * 16;
		}
		return width;
	}

	//第0层第一列中第一个空格所在的像素y坐标
	private static final int computeUsedHeight() {
		int i = 0;
		int height = 0;
		for (; i < MapData.rows; i++) {
			if (level.layer0[i * MapData.columns] == -1) {
				height = i * 16;
				break;
			}
		}
		if (i == MapData.rows) {
			height = MapData.rows * 16;
		}
		return height;
	}

	public final void updateView(int updateMapX, int updateMapY, boolean forceRedraw) {
		// Camera coordinates over the full map are scaled onto the used area. For example, with
		// mapWidth 800, usedWidth 480 and a view 240 wide, x 280 becomes 280*240/560 = 120.
		if (level.mapWidth - Layout.viewWidth != 0) { // avoid dividing by zero
			updateMapX = (updateMapX * ((usedWidth) - Layout.viewWidth)
					/ (level.mapWidth - Layout.viewWidth));
		}
		if (level.mapHeight - Layout.viewHeight != 0) { // avoid dividing by zero
			updateMapY = (updateMapY * ((usedHeight) - Layout.viewHeight)
					/ (level.mapHeight - Layout.viewHeight));
		}

		int newStartCol = updateMapX / 16;
		// Rounding up keeps a partly visible tile at each edge drawn. View width 240 gives endCol
		// = startCol + 15, which is 16 columns inclusive.
		int newEndCol = newStartCol + (Layout.viewWidth + 16 - 1) / 16;
		int newStartRow = updateMapY / 16;
		int newEndRow = newStartRow + Layout.viewHeight / 16 + 1;

		// A forced redraw refreshes the whole range and stores it, so the incremental checks below
		// then find nothing to do.
		if (forceRedraw) {
			redrawTiles(newStartCol, newStartRow, newEndCol, newEndRow);
			startCol = newStartCol;
			endCol = newEndCol;
			startRow = newStartRow;
			endRow = newEndRow;
		}

		//只重画新露出来的列
		if (startCol != newStartCol || endCol != newEndCol) {
			int col0 = newStartCol;
			int col1 = newEndCol;
			// When scrolling right, only columns past the old endCol are drawn; when scrolling
			// left, only those before the old startCol and within the new view.
			if (startCol < newStartCol) {
				// For example, moving from columns 3..18 to 5..20 redraws 19..20, and moving to
				// 1..16 redraws 1..2.
				col0 = endCol + 1;
			} else {
				col1 = Math.min(startCol - 1, newEndCol);
			}
			redrawTiles(col0, newStartRow, col1, newEndRow);
			startCol = newStartCol;
			endCol = newEndCol;
		}

		//只重画新露出来的行
		if (startRow != newStartRow || endRow != newEndRow) {
			int row0 = newStartRow;
			int row1 = newEndRow;
			if (startRow < newStartRow) {
				row0 = endRow + 1;
			} else {
				row1 = Math.min(startRow - 1, newEndRow);
			}
			redrawTiles(newStartCol, row0, newEndCol, row1);
			startRow = newStartRow;
			endRow = newEndRow;
		}
	}

	public final void redrawTiles(int col0, int row0, int col1, int row1) {
		int tile = 0;

		// validate the data
		if (col0 < 0) {
			col0 = 0;
		}
		if (row0 < 0) {
			row0 = 0;
		}
		if (col1 >= MapData.columns) {
			col1 = MapData.columns - 1;
		}
		if (row1 >= MapData.rows) {
			row1 = MapData.rows - 1;
		}

		// Positions wrap modulo the buffer size, so each map tile always has the same buffer cell;
		// e.g. with a 256-wide buffer, column 17 lands at x 16.
		int y0 = (row0 * 16) % bufferHeight;
		for (int row = row0; row <= row1; row++) {

			int x0 = (col0 * 16) % bufferWidth;
			for (int col = col0; col <= col1; col++) {
				for (int i0 = 0; i0 < level.layerCount; i0++) {	//every layer

					//得到index处的tileIndex
					int index = MapData.columns * row + col;

					if (i0 == layerBottom) {
						tile = level.layer0[index];
						// Values below -1 are masked to their low byte, e.g. -2 becomes 254; -1
						// stays as the empty marker.
						if (tile < -1) {
							tile &= 0xFF;
						}
					} else if (i0 == layerMiddle) {

						tile = level.layer1[index];

						if (tile < -1) {
							tile &= 0xFF;
						}
					}

					// 层级关系并没有写死，可以有两层以上的，
					else if (i0 == layerTop) {
						tile = level.getTile(col, row);
					}

					//底层地形
					if (tile >= 0) {
						// Only layer 0 is drawn into the buffer. dataB maps the tile to an entry
						// and a transform, and dataA maps that entry to an image index and a
						// frame.
						if( i0 == 0 ){
							int entry = level.dataB[tile << 1] & 255;
							byte transform = level.dataB[(tile << 1) + 1];
							tile = entry << 1;
							byte imageIndex = level.dataA[tile++];
							int frame = level.dataA[tile] & 255;

							MapData.objects[imageIndex].draw( bufferGraphics, frame, x0, y0, Graphics.TOP | Graphics.LEFT,  transform);
						}
					}


					//把没有值的层级填充为黑色
					else if ( i0 == 0) {
						// An empty layer-0 cell is painted black, so leftover pixels from a tile
						// that earlier used this wrapped buffer cell are covered.
						bufferGraphics.setColor(0);
						bufferGraphics.setClip(x0, y0, 16, 16);
						bufferGraphics.fillRect(x0, y0, 16, 16);
					}
				}
				x0 += 16;
				if (x0 >= bufferWidth) {
					x0 -= bufferWidth;
				}
			}
			y0 += 16;
			if (y0 >= bufferHeight) {
				y0 -= bufferHeight;
			}
		}
	}

	//渲染地图
	public final void render(Graphics g, int x, int y) {
		int ny = 0;
		int origY = y;
		int origX = x;
		int scaledX = 0;
		if (level.mapWidth - Layout.viewWidth != 0) {
			scaledX = x * ((usedWidth) - Layout.viewWidth) / (level.mapWidth - Layout.viewWidth);
		}
		if (level.mapHeight - Layout.viewHeight != 0) {
			y = y * ((usedHeight) - Layout.viewHeight) / (level.mapHeight - Layout.viewHeight);
		}

		// bx and by mark where the view's top-left falls in the buffer, and nx and ny where its
		// far edges wrap to. When nx > bx there is no horizontal wrap and one column of pieces is
		// enough; otherwise the view is split at the buffer's edge.
		int bx = scaledX % bufferWidth;
		int nx = (scaledX + Layout.viewWidth) % bufferWidth;
		int by;
		if (y > usedHeight - Layout.viewHeight) {
			by = usedHeight - Layout.viewHeight;
		} else {
			by = y % bufferHeight;
			ny = (y + Layout.viewHeight) % bufferHeight;
		}

		if (visible) {
			if (!useBuffer) {
				short row = (short) (origY / 16);
				short col = (short) (origX / 16);
				byte blockY = (byte) (origY % 16);
				drawLayerDirect(g, col, row, (byte) (origX % 16), blockY);
			} else if (nx > bx) {
				if (ny > by) {
					drawBufferRegion(g, bx, by, Layout.viewWidth, Layout.viewHeight, 0, 0x25);
				} else {
					drawBufferRegion(g, bx, by, Layout.viewWidth, Layout.viewHeight - ny, 0, 0x25);
					drawBufferRegion(g, bx, 0, Layout.viewWidth, ny, 0, (0x25 + Layout.viewHeight) - ny);
				}
			} else if (ny > by) {
				drawBufferRegion(g, bx, by, Layout.viewWidth - nx, Layout.viewHeight, 0, 0x25);
				drawBufferRegion(g, 0, by, nx, Layout.viewHeight, 0 + Layout.viewWidth - nx, 0x25);
			} else {
				drawBufferRegion(g, bx, by, Layout.viewWidth - nx, Layout.viewHeight - ny, 0, 0x25);
				drawBufferRegion(g, bx, 0, Layout.viewWidth - nx, ny, 0, (0x25 + Layout.viewHeight) - ny);
				drawBufferRegion(g, 0, by, nx, Layout.viewHeight - ny, 0 + Layout.viewWidth - nx, 0x25);
				drawBufferRegion(g, 0, 0, nx, ny, 0 + Layout.viewWidth - nx, (0x25 + Layout.viewHeight) - ny);
			}
		}

		// The background is drawn between buffered layer 0 and layer 1, so layer 1 covers it.
		drawBackground(g);

		if (visible) {
			short row = (short) (origY / 16);
			short col = (short) (origX / 16);
			byte blockY = (byte) (origY % 16);
			drawLayerDirect(g, col, row, (byte) (origX % 16), blockY);
		}
	}

	//直接把第1层画到屏幕上
	private void drawLayerDirect(Graphics g, int col, int row, int blockX, int blockY) {
		// Draws 16 columns and 21 rows from the top-left tile, shifted left and up by the pixel
		// remainders blockX and blockY so scrolling moves by single pixels. Cells outside the map
		// are skipped.
		int row1 = row + 20;
		int row0 = row;
		int col1 = col + 15;
		int col0 = col;
		int x0, y0;
		int tempX, tempY;
		int tile = 0;

		for (tempY = row0; tempY <= row1; tempY++) {
			if (tempY < 0) {
				continue;
			} else if (tempY >= MapData.rows) {
				break;
			}
			for (tempX = col0; tempX <= col1; tempX++) {
				if (tempX < 0) {
					continue;
				} else if (tempX >= MapData.columns) {
					break;
				}

				x0 = (tempX - col) * MapData.tileScaleX - blockX;
				y0 = (tempY - row) * MapData.tileScaleY - blockY;

				tile = 0;
				tile = level.layer1[tempY * MapData.columns + tempX];

				// Any value other than -1 is masked to its low byte, so other negative ids map
				// into 0-255.
				if (tile != -1) {
					tile &= 0xff;
				}
				if (tile > -1) {
					// For layer 1, dataD and dataC play the roles that dataB and dataA play for
					// layer 0.
					int entry = level.dataD[tile << 1] & 255;
					byte transform = level.dataD[(tile << 1) + 1];
					entry <<= 1;
					byte imageIndex = level.dataC[entry++];
					int frame = level.dataC[entry] & 255;
					MapData.objects[imageIndex].draw(g, frame, x0, y0, Graphics.TOP | Graphics.LEFT, transform);
				}
			}
		}

		return;
	}

	public static final void drawBufferRegion(Graphics g, int x0, int y0, int w, int h,
			int x1, int y1) {
		// Clips to the destination rectangle (x1, y1, w, h) and draws the whole buffer shifted so
		// buffer point (x0, y0) lands at (x1, y1); anchor 20 is TOP | LEFT.
		g.setClip(x1, y1, w, h);
		g.drawImage(bufferImage, x1 - x0, y1 - y0, 20);
	}

}
