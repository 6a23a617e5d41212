/*
 * A menu drawable whose only working step is init, which allocates a one-element textures array;
 * the constructors, setText, draw and update do nothing.
 */
package com.zaldaren.pvnzoomfree.menu;

import javax.microedition.khronos.opengles.GL10;

public class Text extends MenuDrawableObject
{
    int[] textures;
    public int x, y;


	public Text(String s, int x, int y, String str_font_path) {
	
	}
	public Text(String ruVersionFigure, int vx, int vY) {
	
	}
	public void init() {
		textures = new int[1];
	} 
	
    public void setText(String text)
    {

    }


    public void draw(GL10 gl)
    {

    }

    @Override
    public void update(long dt)
    {

    }
}
