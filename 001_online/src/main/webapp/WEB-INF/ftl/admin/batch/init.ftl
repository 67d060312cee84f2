<#ftl output_format="HTML">
<#import "/common/lib.ftl" as l>
<@l.page title="批量导入">
<#if resultMsg??><p>${resultMsg}<#if (prompt!"")=="e">，部分失败：<a href="${errMsgFile!}">下载错误列表</a></#if></p></#if>
<p>平台：${(platform.url)!}。导入表格从 <a href="/admin/template/list">模板</a> 的“导出”下载。</p>
<form method="post" action="/admin/batch/process" enctype="multipart/form-data">
<input type="file" name="dataFile" accept=".xlsx"> <button>导入</button></form>
</@l.page>
