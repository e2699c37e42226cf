/*
 * Plain data holder with public fields. Index i of photoIds and of orientations describes the same
 * picture, so both lists must grow together. photos stays null until it is assigned.
 */
package model;

import java.util.ArrayList;
import java.util.List;

/**
 * One media-store bucket of pictures: its photo ids with their orientations (parallel lists),
 * its cover, and the grid items built for it.
 */
public class Album {
  public int bucketId;
  public String name;
  public int coverPhotoId;
  public List<Integer> photoIds = new ArrayList<>();
  public List<Integer> orientations = new ArrayList<>();
  public List<Photo> photos;
}
