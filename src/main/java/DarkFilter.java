/*
 * Halves each pixel's red, green and blue values and keeps alpha, darkening an image.
 */
import java.awt.image.RGBImageFilter;

public class DarkFilter extends RGBImageFilter {//トランプ背暗画像用フィルタ
	
	public DarkFilter(){
		canFilterIndexColorModel = true;
	}
	
	public int filterRGB(int x,int y,int rgb){//アルファ値はそのまま、RGBを半分に
		return (rgb & 0xff000000) | ((rgb >> 1) & 0x007f7f7f);
	}
}
