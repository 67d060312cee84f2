<#ftl output_format="HTML">
<#import "/common/lib.ftl" as l>
<@l.page title="门户设置">
<form method="post" action="/admin/portal/save">
<p>页面标题<input name="pageTitle" value="${(portal.pageTitle)!}"></p>
<p>标题<input name="pageHead" value="${(portal.pageHead)!}"></p>
<p>副标题<input name="pageSubheading" value="${(portal.pageSubheading)!}"></p>
<p>Logo文字<input name="logoText" value="${(portal.logoText)!}"></p>
<p>版权<input name="copyright" value="${(portal.copyright)!}"></p>
<p>ICP<input name="icp" value="${(portal.icp)!}"></p>
<button>保存</button></form>
</@l.page>
