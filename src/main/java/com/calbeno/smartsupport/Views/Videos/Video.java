/*
 * Holds one video's fields exactly as given to the constructor. There are no setters, so a Video
 * never changes after it is built. Its id is what Videos.getVideoByID matches and what
 * VideoDisplayActivity receives as the "ID" extra. Times and dates stay as plain strings and are
 * never parsed.
 */
package com.calbeno.smartsupport.Views.Videos;

public class Video
{
  private int id;
  private String title;
  private String url;
  private String product;
  private String productSlug;
  private String time;
  private String category;
  private String descriptionTitle;
  private String description;
  private String source;
  private String createdDate;
  private String publishedDate;


  /**
   * Takes every field positionally; the twelve arguments are easy to swap, since all but the id
   * are Strings.
   */
  public Video( int id, String title, String url, String product, String productSlug, String time, String category, String descriptionTitle, String description,
                String source, String createdDate, String publishedDate )
  {
    this.id = id;
    this.title = title;
    this.url = url;
    this.product = product;
    this.productSlug = productSlug;
    this.time = time;
    this.category = category;
    this.descriptionTitle = descriptionTitle;
    this.description = description;
    this.source = source;
    this.createdDate = createdDate;
    this.publishedDate = publishedDate;
  }

  public int getId()
  {
    return this.id;
  }

  public String getTitle()
  {
    return this.title;
  }
  public String getUrl()
  {
    return this.url;
  }
  public String getProduct()
  {
    return this.product;
  }

  public String getProductSlug()
  {
    return this.productSlug;
  }

  public String getTime()
  {
    return this.time;
  }

  public String getCategory()
  {
    return this.category;
  }

  public String getDescriptionTitle()
  {
    return this.descriptionTitle;
  }

  public String getDescription()
  {
    return this.description;
  }

  public String getSource()
  {
    return this.source;
  }

  public String getCreatedDate()
  {
    return this.createdDate;
  }

  public String getPublishedDate()
  {
    return this.publishedDate;
  }
}
