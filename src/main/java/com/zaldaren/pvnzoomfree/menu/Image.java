/*
 * Menu sprite loaded by name; the frame it shows is picked by state, and GameUI moves it through
 * position.
 */
package com.zaldaren.pvnzoomfree.menu;

public class Image extends MenuDrawableObject{
    public int x_image, y_image;
    public boolean isClicable, isClicked;
    public boolean touchDown;
    public String image_name;
    public int state;
    
    public Image (String image_name_, int x_image_, int y_image_){
        image_name = image_name_;
        x_image = x_image_;
        y_image = y_image_;
        
        loadImage(image_name);
        position.set(x_image, y_image);
        fillTextureFromFrame(0);
    }
    
    /**
     * Stores only x_image and y_image; position, set by the constructor, is left unchanged.
     */
    public void setPosition(int x_, int y_){
    	x_image = x_;
    	y_image = y_;
    }
	    @Override
	    public void update (long dt){
	       // Shows frame number state, which starts at 0.
	       fillTextureFromFrame(state);
	    }
}
