/*
 * Declares the document manager JSF component, which pulls in the elFinder scripts and styles and
 * is drawn by DocManagerRenderer through the matching family and renderer type. The renderer
 * expects its value to be a DocManagerHelper. Its one stored property, folderOnly, is kept in the
 * component state so it survives between requests.
 */
package com.zaldator.web.docmanager;

import com.zaldator.ui.component.CawComponent;
import com.zaldator.ui.component.CawFacesComponent;

import javax.faces.application.ResourceDependencies;
import javax.faces.application.ResourceDependency;
import javax.faces.component.UIOutput;

//elFinder jquery plugin files
@ResourceDependencies({@ResourceDependency(name = "style.min.css", library = "font/cawIcon"),
    @ResourceDependency(name = "jquery-ui.min.js", library = "js/main"),
    @ResourceDependency(name = "elFinder.min.css", library = "css/cawfaces"),
    @ResourceDependency(name = "elFinder.main.min.js", library = "js/elFinder"),
    @ResourceDependency(name = "elFinder.min.js", library = "js/elFinder"),
    @ResourceDependency(name = "jquery.elfinder.min.js", library = "js/elFinder"),
    @ResourceDependency(name = "elFinder.commandList.min.js", library = "js/elFinder")
})
@CawFacesComponent(value = "com.zaldator.web.docManager", name = "docManager",
    rendererType = "com.zaldator.web.docManager")
public class DocManager extends UIOutput implements CawComponent {

  // Keys into the StateHelper; folderOnly uses the no-argument constructor, so toString falls back
  // to the constant's name.
  protected enum DocManagerPropertyKeys {
    folderOnly;

    private String toString;

    DocManagerPropertyKeys(String toString) {
      this.toString = toString;
    }

    DocManagerPropertyKeys() {}

    @Override
    public String toString() {
      return (this.toString != null) ? this.toString : super.toString();
    }
  }

  @Override
  public String getRole() {
    return "docManager";
  }

  @Override
  public String getStyleClass() {
    return null;
  }

  @Override
  public String getStyle() {
    return null;
  }

  @Override
  public String getCawObj() {
    return null;
  }

  public String getFamily() {
    // Must equal the componentFamily declared on DocManagerRenderer, or that renderer is not
    // found.
    return "com.webfaces.component";
  }

  public void setFolderOnly(boolean folderOnly) {
    getStateHelper().put(DocManagerPropertyKeys.folderOnly, folderOnly);
  }

  public Boolean isFolderOnly() {
    // Defaults to false when never set.
    return (Boolean) getStateHelper().eval(DocManagerPropertyKeys.folderOnly, false);
  }
}
