/*
 * Plain holder for one popup menu entry: a title, an optional drawable, an integer id and a string
 * tag. Constructors resolve resource ids through the given Context. Those taking a title resource
 * id also store that id as mId, while the others take an explicit id or leave it at 0.
 */
package garlavel.snowplayerhd.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Model：含图片、标题的菜单项
 */
public class TitlePopuMenuItem {  

    public Drawable mDrawable;
    
    public CharSequence mTitle;
    
    /**
     * Stays 0 when a constructor gets neither a title resource id nor an explicit id.
     */
    public int mId; 
    
    /**
     * Stays "" unless the constructor used takes a tag.
     */
    public String mTag = "";  
  
    public TitlePopuMenuItem(Context context, int titleId, int drawableId, String tag)   
    {    
        this.mTitle = context.getResources().getText(titleId);  
        this.mDrawable = context.getResources().getDrawable(drawableId);  
        this.mTag = tag;
        this.mId = titleId;
    }
    

    public TitlePopuMenuItem(Context context, CharSequence title, int drawableId, String tag, int id)   
    {    
        this.mTitle = title;  
        this.mDrawable = context.getResources().getDrawable(drawableId);  
        this.mTag = tag;
        this.mId = id;
    }
    
    public TitlePopuMenuItem(Context context, int titleId, String tag)
    {    
        this.mTitle = context.getResources().getText(titleId);  
        // This is the only Context variant that leaves mDrawable null.
        this.mDrawable = null;  
        this.mTag = tag;
        this.mId = titleId;
    }

    public TitlePopuMenuItem(Context context, int titleId, int drawableId)
    {    
        this.mTitle = context.getResources().getText(titleId);  
        this.mDrawable = context.getResources().getDrawable(drawableId);  
        this.mId = titleId;
    }
  
    /**
     * In this variant mId stays 0 and mTag stays "".
     */
    public TitlePopuMenuItem(Context context, CharSequence title, int drawableId)  
    {  
        this.mTitle = title;  
        this.mDrawable = context.getResources().getDrawable(drawableId);  
    }  
   
    public TitlePopuMenuItem(Context context, CharSequence title, int drawableId, int id)  
    {  
        this.mTitle = title;  
        this.mDrawable = context.getResources().getDrawable(drawableId);  
        this.mId = id;
    }  
    
    public TitlePopuMenuItem(Context context, CharSequence title, int drawableId, String tag)  
    {  
        this.mTitle = title;  
        this.mDrawable = context.getResources().getDrawable(drawableId);  
        this.mTag = tag;
    }  
    
    /**
     * The only variant that needs no Context. The drawable is stored as given, mId stays 0 and
     * mTag stays "".
     */
    public TitlePopuMenuItem(Drawable drawable, CharSequence title)  
    {  
        this.mDrawable = drawable;  
        this.mTitle = title;
    }  
 
}
