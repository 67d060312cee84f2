<#ftl output_format="HTML">
<#import "/common/lib.ftl" as l>
<@l.page title="导入密码信封序列号">
<p>文本文件，每行一个序列号，行尾带 * 的为已使用。</p>
<form method="post" action="/admin/shecasn/import" enctype="multipart/form-data">
<input type="file" name="dataFile"> <button>导入</button></form>
</@l.page>
