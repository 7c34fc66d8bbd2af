/*
 * Spawns floating digit sprites for a number and animates them. spawnNumber adds one instance per
 * decimal digit to a shared static list. draw, called every frame, moves each instance, paints it,
 * advances its animation and removes it when done. All instances use the animation data in
 * Anim.animations[10], and setFrames points the loader at Anim.animImages before each creation and
 * paint.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

//数字弹出逻辑类

public final class DamageDigits {
	private Animation animation;
	private int delay;		//开始绘制前的延时帧数
	private int holdFrames;	//动画推进前停留的帧数

	private int x;
	private int y;
	private int velocityX;	//速度  X
	private int velocityY;	//速度  Y
	private int accelX;		//加速度  X
	private int accelY;		//加速度  Y

	private static Vector digits = new Vector();

	public DamageDigits() {}
	
	//把数值按位拆开，每一位弹出一个数字
	private static final void spawnNumber(int value, int posX, int posY, int style) {

		// Counts the decimal digits and the place value of the leading one. For example, 305 gives
		// nums 3 and digit 100, which yields digits 3, 0 and 5 placed 15 pixels apart. A value of
		// 0 or below has no digits, so nothing is spawned.
		int nums = 0,digit = 1;
		for (int k = value; k > 0; ++nums) {
			k /= 10;
		}
		for (int j = 0; j < nums - 1; ++j) {
			digit *= 10;
		}
		
		for (int i = 0; i < nums; ++i) {
			int num = value / digit;
			value = value % digit;
			digit /= 10;
			
			DamageDigits cond = new DamageDigits();
			cond.x = posX + 15 * i;
			cond.y = posY;
			cond.velocityX = 0;
			cond.velocityY = -1;
			cond.accelX = 0;
			cond.accelY = 0;
			cond.delay = 0;
			cond.holdFrames = 0;
			

			if (cond.animation == null) {
				cond.animation = new Animation(Anim.animations[0xa]);
				ResourceLoader.setFrames(Anim.animImages);
				cond.animation.setPosition(cond.x, cond.y);
			}
			
			//style为0时用0~9号动作，否则用10~19号动作
			if (style == 0) {
				cond.animation.actionId = num ;
			} else {
				cond.animation.actionId = num + 10;
			}

			Actor actor = cond.animation;

			cond.animation.tick = 0;
			actor.frame = 0;

			digits.addElement(cond);
		}
	}
	
	public static final void spawn(int kind, int value, int posX, int posY, int style, int unused) {
		if (kind == 0) {
			spawnNumber(value, posX, posY, style);
		}
	}

	public static final void clear() {
		int i = 0;
		for (; i < digits.size(); i++) {
			digits.removeElementAt(i);
			--i;
		}
	}

	public static final void draw(Graphics g) {
		for (int i0 = 0; i0 < digits.size(); i0++) {
			DamageDigits cond = (DamageDigits)digits.elementAt(i0);
			// Position is updated before velocity, so a change in acceleration shows from the next
			// frame on.
			cond.x += cond.velocityX;
			cond.y += cond.velocityY;
			cond.velocityX += cond.accelX;
			cond.velocityY += cond.accelY;
			cond.animation.setPosition(cond.x, cond.y);//Actor的位置
			
			// Flag 4 is set by Actor.update when the action finishes, so each digit is dropped
			// after one full play of its action.
			if (cond.animation.hasFlag(4)) {
				digits.removeElementAt(i0);
				--i0;
			} else {
				//动画还活着
				if (cond.delay > 0) {
					cond.delay--;
				} else {
						if (  cond.animation.model == null ){
							System.out.println("ERROR:>>策划注意：报错的原因是弹出数字没有添加到场景中！");
						}
						
						ResourceLoader.setFrames(Anim.animImages);
					cond.animation.paint(g);
					// While holdFrames is above zero the digit keeps being painted, but its
					// animation does not advance.
					if (cond.holdFrames > 0) {
						cond.holdFrames--;
					}
					else{
						cond.animation.update();
					}
				}
			}
		}
	}
}
