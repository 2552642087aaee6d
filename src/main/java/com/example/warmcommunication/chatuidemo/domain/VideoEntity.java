/*
 * Holds the title, size, file path and duration of a video, plus a numeric ID.
 */
package com.example.warmcommunication.chatuidemo.domain;

public class VideoEntity {
	public  int ID=0 ;


	public String title;


	public int size;

	public String filePath ;


	public int duration; 
	
	
}
