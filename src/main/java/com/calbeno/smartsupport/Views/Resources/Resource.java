/*
 * A record of one resource: the constructor sets every field, and only getters follow, so a
 * Resource never changes after it is created.
 */
package com.calbeno.smartsupport.Views.Resources;

public class Resource
{
  private int id;
  private String title;
  private String url;
  private String category;
  private String categorySlug;
  private String type;
  private String descriptionTitle;
  private String description;

  /**
   * All arguments but the id are strings, so arguments passed out of order still compile; category
   * and categorySlug are stored separately, and neither is derived from the other.
   */
  public Resource( int id, String title, String url, String category, String categorySlug, String type, String descriptionTitle, String description )
  {
    this.id = id;
    this.title = title;
    this.url = url;
    this.category = category;
    this.categorySlug = categorySlug;
    this.type = type;
    this.descriptionTitle = descriptionTitle;
    this.description = description;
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

  public String getCategory()
  {
    return this.category;
  }

  public String getCategorySlug()
  {
    return this.categorySlug;
  }

  public String getType()
  {
    return this.type;
  }

  public String getDescription()
  {
    return this.description;
  }
}
