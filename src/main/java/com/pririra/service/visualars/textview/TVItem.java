package com.pririra.service.visualars.textview;

public class TVItem
{
    private String text = null;

    public TVItem() { }
    public String getText()
    {
        return text;
    }
    public void setText(String text)
    {
        this.text = text;
    }
}
